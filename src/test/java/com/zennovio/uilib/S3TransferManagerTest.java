/*
 * Robolectric tests that run the S3 transfer helper against S3Proxy, backed by an in-memory
 * jclouds store. Authentication is off, so the access and secret keys passed in are not checked.
 * Before each test a fresh store gets one container named bucket, and a proxy starts on a free
 * port. Uploads and downloads are then driven by tag and judged from NativeCalls, where each
 * transfer the tests wait for ends with didComplete, even after a failure. The store is also read
 * directly to check what an upload wrote.
 */
package com.zennovio.uilib;

import static com.zennovio.testing.NativeCalls.list;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennovio.testing.NativeCalls;
import com.zennovio.testing.NativeShadows;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.cocos2dx.cpp.AppActivity;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.Blob;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Transfers against a local S3-compatible server (S3Proxy on a transient store, no authorization). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeShadows.S3Transfer.class)
public class S3TransferManagerTest {
    private AppActivity activity;
    private BlobStoreContext store;
    private S3Proxy proxy;
    private String endpoint;

    @Before
    public void start() throws Exception {
        NativeCalls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // transient is jclouds' in-memory provider, and the credentials only satisfy the builder.
        // A null location creates the container in the default location.
        store = ContextBuilder.newBuilder("transient").credentials("identity", "credential").build(BlobStoreContext.class);
        store.getBlobStore().createContainerInLocation(null, "bucket");
        // Port 0 lets the server choose a free port, which is read only after the proxy reports
        // STARTED.
        proxy = S3Proxy.builder().blobStore(store.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.NONE, null, null).build();
        proxy.start();
        // Polls until the server reports STARTED, so the endpoint built from its port can take
        // requests before any test runs.
        while (!AbstractLifeCycle.STARTED.equals(proxy.getState())) {
            Thread.sleep(1);
        }
        endpoint = "http://127.0.0.1:" + proxy.getPort();
    }

    @After
    public void stop() throws Exception {
        proxy.stop();
        store.close();
    }

    /**
     * A transfer counts as finished once the latest call is didComplete, since progress and
     * failure calls come before it.
     */
    private static boolean finished() {
        List<String> calls = NativeCalls.all();
        return !calls.isEmpty() && calls.get(calls.size() - 1).startsWith("didComplete");
    }

    @Test
    public void uploadGoesUpInPartsOfAtMostFiveMegabytes() throws Exception {
        // Just over 5 MB, so the upload needs exactly two parts; the fixed seed makes the data the
        // same on every run.
        byte[] data = new byte[5 * 1024 * 1024 + 300 * 1024];
        new Random(1).nextBytes(data);
        File from = new File(activity.getCacheDir(), "movie.bin");
        Files.write(from.toPath(), data);

        int tag = Cocos2dxS3TransferManagerHelper.createS3TransferManager();
        // Tags are handed out in sequence, so a second manager gets the next integer.
        assertEquals(tag + 1, Cocos2dxS3TransferManagerHelper.createS3TransferManager());
        Cocos2dxS3TransferManagerHelper.upload(tag, "AK", "SK", endpoint, "bucket", "users/7", "movies/movie.bin", from.getPath());
        NativeCalls.await(S3TransferManagerTest::finished);

        // The stored key is the prefix and the name joined with a slash.
        Blob blob = store.getBlobStore().getBlob("bucket", "users/7/movies/movie.bin");
        try (InputStream in = blob.getPayload().openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
        // A multipart object's ETag counts its parts: 5 MB and the remaining 300 KB.
        assertTrue(blob.getMetadata().getETag(), blob.getMetadata().getETag().endsWith("-2\""));
        List<String> calls = NativeCalls.all();
        assertEquals("didComplete(" + tag + ", " + from.getPath() + ")", calls.get(calls.size() - 1));
        // At least one didProgress must come before didComplete.
        assertTrue(calls.size() > 1);
        // Progress counts the bytes of the whole upload: it never goes back and ends at 100.
        int last = 0;
        for (String call : calls.subList(0, calls.size() - 1)) {
            assertTrue(call, call.matches("didProgress\\(" + tag + ", \\d{1,3}\\)"));
            // Takes the number between the comma and the closing parenthesis, so a call such as
            // didProgress(1, 42) gives 42.
            int percent = Integer.parseInt(call.substring(call.indexOf(", ") + 2, call.length() - 1));
            assertTrue(calls.toString(), percent >= last);
            last = percent;
        }
        assertEquals(100, last);
    }

    @Test
    public void uploadReportsAMissingFileOrARefusedStartBeforeItCompletes() throws Exception {
        int tag = Cocos2dxS3TransferManagerHelper.createS3TransferManager();
        // A local file that does not exist gives didFailure, then didComplete with the same path.
        Cocos2dxS3TransferManagerHelper.upload(tag, "AK", "SK", endpoint, "bucket", "users", "none.bin", "/no/such/file.bin");
        NativeCalls.await(S3TransferManagerTest::finished);
        assertEquals(list("didFailure(" + tag + ")", "didComplete(" + tag + ", /no/such/file.bin)"), NativeCalls.all());

        NativeCalls.clear();
        File from = new File(activity.getCacheDir(), "note.txt");
        Files.write(from.toPath(), "note".getBytes("UTF-8"));
        // The store has no such bucket, so the server refuses the upload, and it is reported the
        // same way.
        Cocos2dxS3TransferManagerHelper.upload(tag, "AK", "SK", endpoint, "no-such-bucket", "users", "note.txt", from.getPath());
        NativeCalls.await(S3TransferManagerTest::finished);
        assertEquals(list("didFailure(" + tag + ")", "didComplete(" + tag + ", " + from.getPath() + ")"), NativeCalls.all());
    }

    @Test
    public void downloadWritesTheObjectAndKeepsExistingFilesUnlessOverwritten() throws Exception {
        byte[] data = "journal page".getBytes("UTF-8");
        BlobStore blobs = store.getBlobStore();
        blobs.putBlob("bucket", blobs.blobBuilder("users/7/journal.txt").payload(data).build());
        File to = new File(activity.getCacheDir(), "journal.txt");

        int tag = Cocos2dxS3TransferManagerHelper.createS3TransferManager();
        // Passing false means an existing file is kept, but the target does not exist yet, so the
        // object is written and a single 100 percent progress call comes first.
        Cocos2dxS3TransferManagerHelper.download(tag, "AK", "SK", endpoint, "bucket", "users/7", "journal.txt", to.getPath(), false);
        NativeCalls.await(S3TransferManagerTest::finished);
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));
        assertEquals("didProgress(" + tag + ", 100)", NativeCalls.all().get(0));

        NativeCalls.clear();
        Files.write(to.toPath(), "kept".getBytes("UTF-8"));
        // The file now exists and overwriting is off, so the download is skipped: only didComplete
        // is reported and the file keeps its contents.
        Cocos2dxS3TransferManagerHelper.download(tag, "AK", "SK", endpoint, "bucket", "users/7", "journal.txt", to.getPath(), false);
        NativeCalls.await(S3TransferManagerTest::finished);
        assertEquals(list("didComplete(" + tag + ", " + to.getPath() + ")"), NativeCalls.all());
        assertEquals("kept", new String(Files.readAllBytes(to.toPath()), "UTF-8"));

        NativeCalls.clear();
        // A key the bucket lacks yields didFailure, so the test waits for that call rather than
        // for didComplete.
        Cocos2dxS3TransferManagerHelper.download(tag, "AK", "SK", endpoint, "bucket", "users/7", "missing.txt", new File(activity.getCacheDir(), "m.txt").getPath(), true);
        NativeCalls.await(() -> NativeCalls.all().contains("didFailure(" + tag + ")"));

        NativeCalls.clear();
        Cocos2dxS3TransferManagerHelper.removeS3TransferManager(tag);
        Cocos2dxS3TransferManagerHelper.download(tag, "AK", "SK", endpoint, "bucket", "users/7", "journal.txt", to.getPath(), false);
        // Checked without waiting: once the tag is removed, download records nothing right away.
        assertEquals(list(), NativeCalls.all());
    }
}
