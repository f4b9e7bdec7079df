/*
 * Checks the attachment flow end to end: FileAttach and CaptureSignature store rows in
 * file_attachments and sign_attachments, and AttachmentSendingService uploads them. The tests read
 * both the local tables and the uploads listed per ticket by StandIn.server(). Each test signs in,
 * queues rows either through a screen or straight through SyncDBAdapter, starts the service and
 * waits for the tables to empty. The cases cover refused uploads, unreadable images, an expired
 * session, a repeated start and a mixed queue.
 */
package com.obnedor.salesnew;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnedor.salesnew.adapter.SyncDBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FileAttach, CaptureSignature and AttachmentSendingService against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SyncDBAdapter sync;

    /**
     * Every test starts signed in; the session test later swaps the GUID to break the session.
     */
    @Before
    public void session() throws Exception {
        StandIn.signIn(app, "ravi", "ravi123");
        sync = new SyncDBAdapter(app).open();
    }

    /**
     * A small PNG built with ImageIO, so that held can decode what was uploaded.
     */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Counts every row of a table; the waits poll it until the service has cleared its queue.
     */
    private int rows(String table) {
        Cursor c = sync.getDatabaseInstance().rawQuery("Select * from " + table, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The images the stand-in holds for a ticket, by upload method. */
    private static List<String> held(String ticket) throws Exception {
        // Each matching upload must decode as an image, so a damaged payload fails the test here.
        List<String> methods = new ArrayList<>();
        for (Map<String, Object> u : StandIn.server().uploads()) {
            if (ticket.equals(u.get("TicketNo"))) {
                assertNotNull("decodable image", ImageIO.read(new ByteArrayInputStream((byte[]) u.get("Image"))));
                methods.add((String) u.get("Method"));
            }
        }
        return methods;
    }

    /**
     * One start command, with start id 1, on a freshly created service.
     */
    private void send() {
        Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1);
    }

    /**
     * Writes the PNG into the app's files directory so the queued path points at a readable file.
     */
    private File photo(String name) throws Exception {
        File photo = new File(app.getFilesDir(), name);
        java.nio.file.Files.write(photo.toPath(), png());
        return photo;
    }

    /** The image bytes the stand-in holds for a ticket, one entry an upload. */
    private static List<byte[]> images(String ticket) throws Exception {
        List<byte[]> images = new ArrayList<>();
        for (Map<String, Object> u : StandIn.server().uploads()) {
            if (ticket.equals(u.get("TicketNo"))) {
                images.add((byte[]) u.get("Image"));
            }
        }
        return images;
    }

    /**
     * Presses Gallery, takes the pick intent the screen started, backs the content Uri with the
     * PNG and returns it as the result.
     */
    private Activity pickImage(String ticket) throws Exception {
        Activity screen = ActionScreensTest.open(FileAttach.class, "ticketNo", ticket, "pageno", "1", "atmID", "Acme Bank",
                "Type", "Jobs", "PagesFrom", "Sitecall");
        screen.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return screen;
    }

    @Test
    public void anImagePickedWithACommentReachesTheServer() throws Exception {
        // Saving before any image is picked shows a prompt and stores nothing.
        Activity screen = ActionScreensTest.open(FileAttach.class, "ticketNo", "J1001", "Type", "Jobs");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Select an Image", ActionScreensTest.dialogMessage());
        assertEquals(0, rows("file_attachments"));

        screen = pickImage("J1001");
        ((EditText) screen.findViewById(R.id.etComments)).setText("Feeder before repair");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(1, rows("file_attachments"));
        // Saving queues the row and starts AttachmentSendingService. Robolectric only records that
        // start, so send() runs the service.
        assertEquals(AttachmentSendingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        send();
        // The upload goes by method UploadImage, and its row leaves file_attachments.
        StandIn.waitFor(() -> held("J1001").contains("UploadImage") && rows("file_attachments") == 0);
    }

    @Test
    public void aSignatureWithANameReachesTheServerAndItsFileIsDeleted() throws Exception {
        Activity screen = ActionScreensTest.open(CaptureSignature.class, "ticketNo", "J1002", "pageno", "1",
                "PagesFrom", "Sitecall", "Type", "Jobs", "atmID", "Zenith Retail");
        // The pad view is the first child of flSignPad.
        View pad = ((ViewGroup) screen.findViewById(R.id.flSignPad)).getChildAt(0);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Sign", ActionScreensTest.dialogMessage());
        long t = SystemClock.uptimeMillis();
        // A down then a move draws a stroke from (10,10) to (80,60), which clears the Please Sign
        // check.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 60, 0));
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter the Person Name", ActionScreensTest.dialogMessage());
        assertEquals(0, rows("sign_attachments"));

        ((EditText) screen.findViewById(R.id.etPersonName)).setText("Arjun Das");
        screen.findViewById(R.id.btnSave).performClick();
        // The path is rebuilt from SIGN_LOCATION and FILE_NAME, so the file can be checked before
        // sending and after it.
        Cursor c = sync.getDatabaseInstance().rawQuery("Select SIGN_LOCATION, FILE_NAME from sign_attachments", null);
        c.moveToFirst();
        File sign = new File(c.getString(0), c.getString(1));
        c.close();
        assertTrue(sign.exists());

        send();
        StandIn.waitFor(() -> held("J1002").contains("Acknowledgement") && rows("sign_attachments") == 0);
        assertFalse(sign.exists());
    }

    @Test
    public void aRefusedUploadRemovesThatTicketsQueuedImages() throws Exception {
        // Two images for J0999 are queued from two separate screens.
        pickImage("J0999").findViewById(R.id.btnSave).performClick();
        pickImage("J0999").findViewById(R.id.btnSave).performClick();
        assertEquals(2, rows("file_attachments"));
        send();
        // The queue empties yet no upload for J0999 is recorded, so refused rows are dropped
        // rather than kept for a retry.
        StandIn.waitFor(() -> rows("file_attachments") == 0);
        assertEquals(0, held("J0999").size());
    }

    @Test
    public void aCameraImageThatCannotBeDecodedLeavesTheQueue() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // no bitmap for a missing file, as on a device
        sync.insertFileAttachments("J1001", new File(app.getFilesDir(), "gone.jpg").getAbsolutePath(), "gone.jpg", "",
                "Yes", "Acme Bank", "Jobs");
        // With no decodable bitmap, the row is still removed from the queue.
        send();
        assertEquals(0, rows("file_attachments"));
    }

    @Test
    public void anImageThatCannotBeReadCarriesNoBytesOfTheImageBefore() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // J1008 points at no file and is queued before J1001's readable photo.
        sync.insertFileAttachments("J1008", new File(app.getFilesDir(), "gone.jpg").getAbsolutePath(), "gone.jpg", "",
                "No", "Zenith Retail", "Jobs");
        sync.insertFileAttachments("J1001", photo("a.png").getAbsolutePath(), "a.png", "", "No", "Acme Bank", "Jobs");
        send();
        // Waits until both rows are gone and J1008 has exactly one upload, whose image bytes must
        // be empty.
        StandIn.waitFor(() -> rows("file_attachments") == 0 && images("J1008").size() == 1);
        assertEquals(0, images("J1008").get(0).length);
    }

    @Test
    public void aCameraImageRefusedForADeadSessionIsSentOnTheNextStart() throws Exception {
        sync.insertFileAttachments("J1001", photo("c.png").getAbsolutePath(), "c.png", "", "Yes", "Acme Bank", "Jobs");
        // The GUID is replaced after sign-in, so the first start is refused with Invalid Session.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("GUID", "expired").commit();
        ServiceController<AttachmentSendingService> service = Robolectric.buildService(AttachmentSendingService.class).create();
        service.startCommand(0, 1);
        // The log tag has two spaces and must match exactly; the row stays queued after the
        // refusal.
        StandIn.waitFor(() -> ShadowLog.getLogsForTag("Attachment  Service").stream()
                .anyMatch(log -> log.msg.contains("Invalid Session")));
        assertEquals(1, rows("file_attachments"));

        // Signing in again and starting the same service with id 2 sends the row that was kept.
        StandIn.signIn(app, "ravi", "ravi123");
        service.startCommand(0, 2);
        StandIn.waitFor(() -> held("J1001").contains("UploadImage") && rows("file_attachments") == 0);
    }

    @Test
    public void aSecondStartWhileAnUploadIsInFlightSendsItOnce() throws Exception {
        sync.insertFileAttachments("J1007", photo("d.png").getAbsolutePath(), "d.png", "", "No", "Acme Bank", "Jobs");
        ServiceController<AttachmentSendingService> service = Robolectric.buildService(AttachmentSendingService.class).create();
        // Two starts back to back, so the second can arrive while the first is still uploading.
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        StandIn.waitFor(() -> rows("file_attachments") == 0);
        // Keeps idling for half a second after the queue empties, giving a duplicate upload time
        // to land before the count is checked.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            StandIn.idle();
        }
        assertEquals(1, images("J1007").size());
    }

    @Test
    public void aQuestionnaireImageIsSentAndDoesNotBlockASignatureAfterIt() throws Exception {
        File photo = new File(app.getFilesDir(), "q.png");
        java.nio.file.Files.write(photo.toPath(), png());
        // A questionnaire image is queued ahead of a signature; both must upload and both tables
        // must empty.
        sync.insertQuestionnaireFileAttachments("P2001", "Q3", photo.getAbsolutePath(), "q.png", "Photo", "No", "Acme Bank");
        File sign = new File(app.getFilesDir(), "s.png");
        java.nio.file.Files.write(sign.toPath(), png());
        sync.insertSignAttachments("P2002", app.getFilesDir().getAbsolutePath(), "s.png", "Lata Iyer", "PM");
        send();
        StandIn.waitFor(() -> held("P2001").contains("UploadImageQuestionnaires") && held("P2002").contains("Acknowledgement")
                && rows("fileattachment_for_questionnaire") + rows("sign_attachments") == 0);
    }
}
