/*
 * Moves files between device storage and an S3 bucket, and reports progress, failure and
 * completion to Cocos2dxS3TransferManagerHelper under this instance's _managerTag. The public
 * upload runs a multipart upload on an AsyncTask against a caller-given endpoint, and the public
 * download runs through TransferUtility against such an endpoint. Each call builds its own
 * AmazonS3Client from the given key pair, so no client state is kept between calls. The other
 * private upload routes use a TransferManager, a single putObject or TransferUtility, and report
 * through the same helper callbacks. In every route the object key is baseS3 and s3 joined as a
 * file path.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.Transfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("InlinedApi")
public class Cocos2dxS3TransferManager {

    private static final String TAG = Cocos2dxS3TransferManager.class.getSimpleName();

    /**
     * Tag this manager is stored under in the helper's registry. Every callback passes it, so the
     * helper can drop events once the manager has been removed. The no-argument constructor leaves
     * it at 0.
     */
    private int _managerTag;

    public Cocos2dxS3TransferManager() {
    }

    public Cocos2dxS3TransferManager(int managerTag) {
        _managerTag = managerTag;
    }

    /**
     * Multipart upload on a background AsyncTask against a custom endpoint. onPostExecute posts
     * _didComplete with the source path on every return, also after _didFailure has been posted
     * for a missing file or a failed request.
     */
    private void uploadLowLevelAPI(final String accessKey, final String secretKey, final String endPoint, final String bucket, final String baseS3, final String s3, final String from) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
                AmazonS3Client amazonS3 = new AmazonS3Client(credentials);
                // Path-style access puts the bucket name in the request path instead of the host
                // name, so requests go to endPoint as given.
                S3ClientOptions s3ClientOptions = S3ClientOptions.builder().setPathStyleAccess(true).build();
                amazonS3.setS3ClientOptions(s3ClientOptions);
                amazonS3.setEndpoint(endPoint);
                // The signing region is fixed to the AP_NORTHEAST_1 name whatever endPoint is.
                amazonS3.setSignerRegionOverride(Regions.AP_NORTHEAST_1.getName());

                List<PartETag> partETags = new ArrayList<>();
                // Joined with File, so baseS3 "img" and s3 "a.png" give the key "img/a.png". A
                // null baseS3 leaves s3 alone as the key.
                final String keyName = new File(baseS3, s3).getPath();
                final File file = new File(from);
                // Read before the existence check. A missing file gives 0 here, but the check
                // below returns first.
                long contentLength = file.length();
                if (!file.exists()) {
                    Cocos2dxS3TransferManagerHelper._didFailure(_managerTag);
                    return from;
                }
                InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucket, keyName);
                InitiateMultipartUploadResult initResult;
                try {
                    // The upload id in this result ties every part, the completion request and the
                    // abort to the same upload.
                    initResult = amazonS3.initiateMultipartUpload(initRequest);
                } catch (Exception e) {
                    Cocos2dxS3TransferManagerHelper._didFailure(_managerTag);
                    return from;
                }
                // Upload in parts of at most 5 MB each
                long partSize = 5 * 1024 * 1024;
                try {
                    long filePosition = 0;
                    // Part numbers start at 1. For a 12 MB file the loop sends parts 1, 2 and 3 of
                    // 5, 5 and 2 MB at offsets 0, 5 MB and 10 MB, then stops when filePosition
                    // reaches the length.
                    for (int i = 1; filePosition < contentLength; i++) {
                        // This shrinks partSize only for the last, short part. After that,
                        // filePosition reaches contentLength and the loop ends, so earlier parts
                        // keep the full 5 MB.
                        partSize = Math.min(partSize, (contentLength - filePosition));
                        UploadPartRequest uploadRequest = new UploadPartRequest().withBucketName(bucket).withKey(keyName).withUploadId(initResult.getUploadId()).withPartNumber(i).withFileOffset(filePosition).withFile(file).withPartSize(partSize);
                        // The parts before this one are already sent, so the count goes on from them.
                        final long partOffset = filePosition;
                        uploadRequest.setGeneralProgressListener(new ProgressListener() {
                            long transferTotal = partOffset;

                            public void progressChanged(ProgressEvent progressEvent) {
                                long transfered = progressEvent.getBytesTransferred();
                                transferTotal += transfered;
                                // The percentage is of the whole file, not of the part. With a 10
                                // MB file, 1 MB sent into the second part gives (5 MB + 1 MB) / 10
                                // MB * 100 = 60.
                                int percent = (int)((float) transferTotal / (float) contentLength * 100f);
                                Cocos2dxS3TransferManagerHelper._didProgress(_managerTag, percent);
                            }
                        });
                        // The call blocks this background thread until the part is stored. Parts
                        // go one at a time, so progress events arrive in order.
                        UploadPartResult uploadResult = amazonS3.uploadPart(uploadRequest);
                        // ETags are kept in part-number order. Completion needs the full list to
                        // assemble the object, and a part missing from it would leave the upload
                        // unfinished.
                        partETags.add(uploadResult.getPartETag());
                        filePosition += partSize;
                    }
                    // Runs only after every part succeeded. An exception from any part or from
                    // this call jumps to the abort below.
                    amazonS3.completeMultipartUpload(new CompleteMultipartUploadRequest(bucket, keyName, initResult.getUploadId(), partETags));
                } catch (Exception e) {
                    Cocos2dxS3TransferManagerHelper._didFailure(_managerTag);
                    // Aborting discards the parts already stored under this upload id; without it
                    // they stay in the bucket as an unfinished upload. A server that cannot be
                    // reached cannot abort either, and the failure is already reported.
                    try {
                        amazonS3.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, keyName, initResult.getUploadId()));
                    } catch (Exception abortError) {
                    }
                }
                return from;
            }
            @Override
            protected void onPostExecute(String s) {
                // Runs on the UI thread after doInBackground returns. The helper posts to the UI
                // thread again before it calls native code.
                Cocos2dxS3TransferManagerHelper._didComplete(_managerTag, s);
            }
        }.execute(null, null, null);
    }

    /**
     * Uploads through a TransferManager, and the background thread waits in waitForCompletion
     * until the transfer ends. A missing file returns at once, and an exception while waiting is
     * caught with no callback. In both cases only _didComplete is posted, by onPostExecute.
     */
    private void uploadTransferManager(final String accessKey, final String secretKey, final String bucket, final String baseS3, final String s3, final String from) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
                AmazonS3Client amazonS3 = new AmazonS3Client(credentials);
                TransferManager transferManager = new TransferManager(amazonS3);

                final String keyName = new File(baseS3, s3).getPath();
                final File file = new File(from);
                if (!file.exists()) {
                    return from;
                }

                PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, keyName, file);
                final long contentLength = file.length();
                putObjectRequest.setGeneralProgressListener(new ProgressListener(){
                    // Counts from zero because the whole file is one request. For a 2 MB file, 1
                    // MB sent gives 50 percent.
                    long transferTotal = 0;
                    public void progressChanged(ProgressEvent progressEvent) {
                        long transfered = progressEvent.getBytesTransferred();
                        transferTotal += transfered;
                        int percent = (int)((float) transferTotal / (float) contentLength * 100f);
                        Cocos2dxS3TransferManagerHelper._didProgress(_managerTag, percent);
                    }
                });
                Transfer upload = transferManager.upload(putObjectRequest);
                try {
                    upload.waitForCompletion();
                } catch (Exception e) {
                }
                return from;
            }
            @Override
            protected void onPostExecute(String s) {
                Cocos2dxS3TransferManagerHelper._didComplete(_managerTag, s);
            }
        }.execute(null, null, null);
    }

    /**
     * Single-request putObject, with the client set to the AP_NORTHEAST_1 region and no custom
     * endpoint. The whole body, client setup included, sits in one try. Any exception posts
     * _didFailure, and onPostExecute still posts _didComplete afterwards. A missing file returns
     * early without _didFailure.
     */
    private void uploadPutObject(final String accessKey, final String secretKey, final String bucket, final String baseS3, final String s3, final String from) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
                    AmazonS3Client amazonS3 = new AmazonS3Client(credentials);
                    amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

                    final String keyName = new File(baseS3, s3).getPath();
                    final File file = new File(from);
                    final long contentLength = file.length();
                    if (!file.exists()) {
                        return from;
                    }

                    PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, keyName, file);
                    putObjectRequest.setGeneralProgressListener(new ProgressListener() {
                        long transferTotal = 0;
                        public void progressChanged(ProgressEvent progressEvent) {
                            long transfered = progressEvent.getBytesTransferred();
                            transferTotal += transfered;
                            // For an existing empty file this is 0 / 0, which is NaN as a float
                            // and casts to 0.
                            int percent = (int)((float) transferTotal / (float) contentLength * 100f);
                            Cocos2dxS3TransferManagerHelper._didProgress(_managerTag, percent);
                        }
                    });
                    amazonS3.putObject(putObjectRequest);
                } catch (Exception e) {
                    Cocos2dxS3TransferManagerHelper._didFailure(_managerTag);
                }
                return from;
            }
            @Override
            protected void onPostExecute(String s) {
                Cocos2dxS3TransferManagerHelper._didComplete(_managerTag, s);
            }
        }.execute(null, null, null);
    }

    /**
     * Runs on the calling thread and returns once TransferUtility has accepted the upload. Results
     * arrive later through the listener. Unlike the AsyncTask routes, _didComplete comes only from
     * the COMPLETED state, and a missing file posts _didFailure alone. An exception during setup
     * is caught with no callback.
     */
    private void uploadTransferUtility(final String accessKey, final String secretKey, final String bucket, final String baseS3, final String s3, final String from) {
        try {
            final File file = new File(from);
            if (!file.exists()) {
                Cocos2dxS3TransferManagerHelper._didFailure(_managerTag);
                return;
            }
            BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
            AmazonS3Client amazonS3 = new AmazonS3Client(credentials);
            amazonS3.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));
            // TransferUtility takes the current Cocos2dx activity as its Android context.
            TransferUtility transferUtility = TransferUtility.builder().context(Cocos2dxHelper.getActivity()).s3Client(amazonS3).build();
            final String keyName = new File(baseS3, s3).getPath();
            TransferObserver observer = transferUtility.upload(bucket, keyName, file);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onError(int id, Exception ex) {
                    Cocos2dxS3TransferManagerHelper._didFailure(_managerTag);
                }
                @Override
                public void onProgressChanged(int id, long current, long total) {
                    // current 3 MB of total 4 MB gives 75. A total of 0 makes the quotient NaN,
                    // which casts to 0 and is filtered out by the check below.
                    int percent = (int)((float) current / (float) total * 100f);
                    if (percent > 0) {
                        Cocos2dxS3TransferManagerHelper._didProgress(_managerTag, percent);
                    }
                }
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Other states are ignored here. Errors reach the caller only through onError.
                    if (TransferState.COMPLETED == state) {
                        Cocos2dxS3TransferManagerHelper._didComplete(_managerTag, from);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Downloads the key baseS3/s3 from endPoint into the file at to. The client is set up as in
     * the multipart upload: path-style access, custom endpoint and a fixed signing region. Results
     * come through the listener. An exception during setup posts _didFailure instead of being
     * dropped.
     */
    private void downloadTransferUtility(final String accessKey, final String secretKey, final String endPoint, final String bucket, final String baseS3, final String s3, final String to, final boolean overwrite) {
        try {
            File file = new File(to);
            // An existing file with overwrite false counts as done. _didComplete is posted with no
            // request made, and the file is left as it is.
            if (file.exists() && !overwrite) {
                Cocos2dxS3TransferManagerHelper._didComplete(_managerTag, to);
                return;
            }
            final String keyName = new File(baseS3, s3).getPath();
            BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
            AmazonS3Client amazonS3 = new AmazonS3Client(credentials);
            S3ClientOptions s3ClientOptions = S3ClientOptions.builder().setPathStyleAccess(true).build();
            amazonS3.setS3ClientOptions(s3ClientOptions);
            amazonS3.setEndpoint(endPoint);
            amazonS3.setSignerRegionOverride(Regions.AP_NORTHEAST_1.getName());
            TransferUtility transferUtility = TransferUtility.builder().context(Cocos2dxHelper.getActivity()).s3Client(amazonS3).build();
            // The existing File object is reused as the target, so with overwrite true the
            // download writes over that path.
            TransferObserver observer = transferUtility.download(bucket, keyName, file);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onError(int id, Exception ex) {
                    Cocos2dxS3TransferManagerHelper._didFailure(_managerTag);
                }
                @Override
                public void onProgressChanged(int id, long current, long total) {
                    // Same percentage rule as the upload listener. A total of 0 yields 0, and no
                    // progress is posted for it.
                    int percent = (int)((float) current / (float) total * 100f);
                    if (percent > 0) {
                        Cocos2dxS3TransferManagerHelper._didProgress(_managerTag, percent);
                    }
                }
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (TransferState.COMPLETED == state) {
                        Cocos2dxS3TransferManagerHelper._didComplete(_managerTag, to);
                    }
                }
            });
        } catch (Exception e) {
            Cocos2dxS3TransferManagerHelper._didFailure(_managerTag);
        }
    }

    /**
     * Downloads always take the TransferUtility route.
     */
    public void download(String accessKey, String secretKey, String endPoint, String bucket, String baseS3, String s3, String to, boolean overwrite) {
        downloadTransferUtility(accessKey, secretKey, endPoint, bucket, baseS3, s3, to, overwrite);
    }

    /**
     * Uploads take the multipart route, the only upload route here that uses endPoint.
     */
    public void upload(String accessKey, String secretKey, String endPoint, String bucket, String baseS3, String s3, String from) {
        uploadLowLevelAPI(accessKey, secretKey, endPoint, bucket, baseS3, s3, from);
    }
}
