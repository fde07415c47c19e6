/*
 * Uploads one local audio file per call as a multipart POST, through a Retrofit service that
 * afterInjection builds over an OkHttp client carrying the cookie interceptor. A counting request
 * body reports bytes sent. Its listener turns them into a percentage and, at most once a second,
 * hands an UPLOADING event to updateStatusEvent, which stores it in the media scanner and posts it
 * on the bus. The two progress fields live on this singleton across calls, so the files of one
 * book add up to one percentage when every call after the first passes sameBook true.
 */
package com.solritra.controller;

import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.response.UploadAudiobookResponse;
import com.solritra.controller.service.UploadService;
import com.solritra.otto.OttoBus;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.UploadQueueItem;
import com.solritra.persistence.model.enumeration.UploadingStatus;
import com.solritra.scanner.MediaScanner;
import com.solritra.util.CountingFileRequestBody;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

@EBean(scope = EBean.Scope.Singleton)
public class UploadController {

    /**
     * Retrofit requires a base URL ending in a slash, and the appended segment keeps it that way.
     */
    public static final String BASE_URL = ServerAddresses.BASE_REST.getValue().concat("upload/");
    @Bean
    AddCookiesInterceptor addCookiesInterceptor;
    @Bean
    OttoBus bus;

    @Bean
    LibraryDAO libraryDAO;

    @Bean
    MediaScanner mediaScanner;

    private UploadService uploadService;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    /**
     * Book-wide percent from finished files plus the live share of a book's first file.
     */
    private float totalProgress;
    /**
     * Live percent of a later file of the same book, added to totalProgress once that file's call
     * returns.
     */
    private float currentProgress;

    private Call<UploadAudiobookResponse> call;

    @Bean
    public LocalyticsReporter localyticsReporter;

    @AfterInject
    public void afterInjection() {

        // Zero read and write timeouts remove those limits in OkHttp, so long uploads are not cut
        // off; only connecting is bounded, at 60 seconds.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(addCookiesInterceptor)
                .writeTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();

        uploadService = retrofit.create(UploadService.class);
    }

    /**
     * Blocks the calling thread and returns the parsed body. Returns null after any exception,
     * including one caused by cancelRequest. When sameBook is true, progress builds on
     * totalProgress instead of restarting at 0.
     */
    public UploadAudiobookResponse uploadAudiobook(final UploadQueueItem uploadItem, final boolean sameBook,
                                                   final int audiobookFilesCount, int currentBookNumber, final int totalQueueBooks) {

        if (!sameBook) totalProgress = 0;

        UploadAudiobookResponse uploadAudiobookResponse = null;

        try {
            final File file = new File(uploadItem.getFilePath());
            final long totalSize = file.length();

            String extension = Utils.getExtension(file);
            if (extension == null) extension = "Unknown file type";

            localyticsReporter.reportUploadStart(null, extension);


            CountingFileRequestBody requestFile = new CountingFileRequestBody(file, "audio/mpeg", new CountingFileRequestBody.ProgressListener() {

                // Starts at 0 so the first callback always passes the one-second throttle and
                // emits an event.
                long lastUpdate = 0;

                public void transferred(long transferredContentLength) {
                    currentProgress = 0;

                    if (audiobookFilesCount > 1) {
                        if (sameBook) {
                            // Example with 4 files: after the first file totalProgress is 25, so
                            // halfway through the second file this is 12.5 and the event shows 37.
                            currentProgress = (float) transferredContentLength / (float) totalSize * 100.0F / audiobookFilesCount;
                        } else {
                            totalProgress = (float) transferredContentLength / (float) totalSize * 100.0F / audiobookFilesCount;
                        }
                    } else {
                        totalProgress = (float) transferredContentLength / (float) totalSize * 100.0F;
                    }


                    long currentTime = System.currentTimeMillis();

                    // Throttle status events to at most one per second
                    if (currentTime - lastUpdate >= 1000) {
                        // The int cast truncates, so 37.9 shows as 37; a file's last callback can
                        // fall inside the throttle window and not be posted.
                        updateStatusEvent(new UploadingStatusUpdateEvent(UploadingStatus.UPLOADING, (int) (currentProgress + totalProgress), totalQueueBooks, currentBookNumber, 0));
                        lastUpdate = currentTime;
                    }
                }
            });

            RequestBody fileNameBody = RequestBody.create(MediaType.parse("text/plain"), file.getName());
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            call = uploadService.uploadAudiobook(fileNameBody, filePart);
            // Blocks until the server answers; body() is null for a non-2xx response even though
            // no exception is thrown.
            uploadAudiobookResponse = call.execute().body();

            // Folds this file's share into the total for the next sameBook call; skipped when
            // execute throws, so a failed file adds nothing.
            totalProgress += currentProgress;


        } catch (Exception e) {
            e.printStackTrace();
        }

        return uploadAudiobookResponse;
    }

    public void cancelRequest() {
        if (call != null) call.cancel();
    }

    /**
     * Reaches the main thread through the generated subclass; the scanner stores the latest status
     * before bus subscribers are told.
     */
    @UiThread
    public void updateStatusEvent(UploadingStatusUpdateEvent uploadingStatusUpdateEvent) {
        mediaScanner.setCurrentUploadStatus(uploadingStatusUpdateEvent);
        bus.post(uploadingStatusUpdateEvent);
    }
}
