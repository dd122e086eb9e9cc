/*
 * Logs in as a guest, reports entering server s9 as role r9 "hero", and submits feedback through
 * the dialog. It then reads the stub's private feedbacks list by reflection. The last entry must
 * hold the same text, mixed Chinese and ASCII, the email and the reported role fields.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.RoleInfo;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.dialog2.FeedbackDialog;
import stubserver.SdkServerStub;

/**
 * Feedback reaches the server as Base64 with the last reported role.
 */
public class AccountFeedbackTest extends GameTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void feedbackIsSentWithLastRole() throws Exception {
        loginAsGuest();
        CavemanGameSdk.getInstance().cavemanReportRoleData(activity, new RoleInfo()
                .setReportType(RoleInfo.ENTER_SERVER).setServerID("s9").setRoleId("r9").setRoleName("hero"));
        CavemanGameSdk.getInstance().cavemanOpenFeedBack(activity);
        FeedbackDialog feedback = awaitDialog(FeedbackDialog.class);
        type(feedback, "edt_email", "snow@player.com");
        type(feedback, "edt_feedback", "游戏卡住了 at level 3");
        click(feedback, "btn_submit");
        awaitToast("反馈提交成功");

        // what the server received, its Base64 content decoded
        Field field = SdkServerStub.class.getDeclaredField("feedbacks");
        field.setAccessible(true);
        List<Map<String, String>> received = (List<Map<String, String>>) field.get(SdkServerStub.get());
        // The last entry is this submission.
        Map<String, String> sent = received.get(received.size() - 1);
        assertEquals("游戏卡住了 at level 3", sent.get("content"));
        assertEquals("snow@player.com", sent.get("email"));
        // The three role fields are joined, so one assertion shows all of them if any is wrong.
        assertEquals("s9/r9/hero", sent.get("server_id") + "/" + sent.get("role_id") + "/" + sent.get("role_name"));
    }
}
