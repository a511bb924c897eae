/*
 * Checks the message detail screen. Each open builds a MessageEntity and passes it as the "entity"
 * extra; the screen must show the title, a formatted time and HTML-rendered content, and report
 * the message as read to the server.
 */
package com.garlevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.garlevel.R;
import com.garlevel.ServerTest;
import com.garlevel.entity.MessageEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessageDetailActivityTest extends ServerTest {
    private MessageDetailActivity open(int id, String title, String content) {
        MessageEntity m = new MessageEntity();
        m.id = id;
        m.Title = title;
        m.Content = content;
        // The time is checked only against a date-and-minute pattern, so the local time zone does
        // not change the result.
        m.scheduledAt = 1765700000000L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("entity", m);
        return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
    }

    private static CharSequence text(MessageDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    @Test
    public void showsTheMessageAndMarksItRead() throws Exception {
        // Signs in first so a session exists when the screen reports the message as read.
        signIn("xiaolin", "123456");
        MessageDetailActivity a = open(1, "欢迎使用", "<b>欢迎</b>来到这里");
        assertEquals("消息详情", text(a, R.id.title_bar_title_txt).toString());
        assertEquals("欢迎使用", text(a, R.id.txt_title).toString());
        assertTrue(text(a, R.id.txt_time).toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // The tags are dropped from the text but kept as styling: exactly one StyleSpan covers the
        // first two characters, which were inside <b>.
        assertEquals("欢迎来到这里", text(a, R.id.txt_content).toString());
        assertEquals(1, ((Spanned) text(a, R.id.txt_content)).getSpans(0, 2, StyleSpan.class).length);
        // The read report goes out in the background, so the test waits for the server to hold id
        // "1".
        await(() -> server.readMessages.contains("1"));

        MessageDetailActivity b = open(2, "系统维护", "今晚维护");
        assertEquals("系统维护", text(b, R.id.txt_title).toString());
        // Plain text without tags shows as is.
        assertEquals("今晚维护", text(b, R.id.txt_content).toString());
        await(() -> server.readMessages.contains("2"));
        // The left button of the title bar finishes the screen.
        b.findViewById(R.id.title_bar_left_layout).performClick();
        assertTrue(b.isFinishing());
    }
}
