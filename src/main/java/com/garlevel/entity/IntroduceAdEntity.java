package com.garlevel.entity;

import java.io.Serializable;

/**
 * 首页广告 (广告不在此部分)
 */
public class IntroduceAdEntity implements Serializable {
}
