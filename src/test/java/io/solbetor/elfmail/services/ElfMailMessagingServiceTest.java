/*
 * Robolectric test of the messaging service after a reset app, a parent sign-up and the app start.
 * It checks that a refreshed token ends up in the signed-in parent's token list, and that incoming
 * messages, including one with no notification body, are written to the log.
 */
package io.solbetor.elfmail.services;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import io.solbetor.elfmail.AppRunner;
import io.solbetor.elfmail.TestApp;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ElfMailMessagingServiceTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void newTokenReachesTheSignedInParentAndAMessageIsHandled() {
        TestApp.signUp("parent@example.com", "secret1");
        // The start saves the parent's listeners, where the service finds the parent.
        AppRunner.start();
        ElfMailMessagingService service = Robolectric.buildService(ElfMailMessagingService.class).create().get();

        service.onNewToken("refreshed-token");
        // The token is saved asynchronously, so the test waits until the parent's fcmTokens list
        // contains it.
        AppRunner.await(() -> ((List<?>) TestApp.parent().get("fcmTokens")).contains("refreshed-token"));

        service.onMessageReceived(new RemoteMessage("elf-mail", "A new message from your elf"));
        service.onMessageReceived(new RemoteMessage("elf-mail", null));
        // The service only logs what it receives.
        assertTrue(ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.toList()).containsAll(List.of(
                "From: elf-mail", "Message Notification Body: A new message from your elf", "Message Notification Body: null")));
    }
}
