/*
 * Wraps the library endpoints of the REST backend in blocking calls that each return a
 * LibraryResponse or null. afterInjection must run first. It builds an OkHttp client carrying the
 * cookie interceptor, then a Retrofit instance rooted at BASE_URL with a Jackson converter, then
 * the LibraryService proxy that every method uses. Each method runs one service call
 * synchronously, takes the decoded body, logs any error body under the solriTra-errors tag and
 * returns the body. A failed call therefore reaches the caller only as a null result. The three
 * fields are set by afterInjection and then shared by all calls.
 */
package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteAllBookmarksRequest;
import com.solritra.controller.request.DeleteBookmarkRequest;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.GetLibraryAudiobookListRequest;
import com.solritra.controller.request.GetWishListRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.ReviewAudiobookRequest;
import com.solritra.controller.request.SaveBookmarkRequest;
import com.solritra.controller.request.SaveProgressRequest;
import com.solritra.controller.request.SetCurrentlyPlayingAudiobookRequest;
import com.solritra.controller.request.UpdateBookmarkRequest;
import com.solritra.controller.response.AddToWishListResponse;
import com.solritra.controller.response.GetCurrentlyPlayingAudiobookResponse;
import com.solritra.controller.response.GetLibraryAudiobookListResponse;
import com.solritra.controller.response.GetWishListResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.ReviewAudiobookResponse;
import com.solritra.controller.response.SaveBookmarkResponse;
import com.solritra.controller.response.SaveProgressResponse;
import com.solritra.controller.response.SetCurrentlyPlayingAudiobookResponse;
import com.solritra.controller.service.LibraryService;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class LibraryController {

    /**
     * Resolves once, at class load, to BASE_REST plus "library/", which is the BASE_URL value
     * followed by /solriTra/rest/library/. The trailing slash matters: Retrofit rejects a base URL
     * that does not end in one, and the relative paths in LibraryService resolve against it.
     */
    public final static String BASE_URL = ServerAddresses.BASE_REST.getValue().concat("library/");

    /**
     * Retrofit proxy built in afterInjection. It is null until then, so calling any request method
     * earlier fails with a NullPointerException.
     */
    private LibraryService libraryService;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    /**
     * Package-private so the generated subclass can assign it. It must be set before
     * afterInjection, because the client takes the field's value at build time.
     */
    AddCookiesInterceptor addCookiesInterceptor;

    /**
     * Builds nothing. The HTTP stack exists only after afterInjection, which the generated
     * subclass calls once its fields are injected.
     */
    public LibraryController() {
    }

    /**
     * Wires the client, the Retrofit instance and the service in that order, since each step needs
     * the one before it. Calling it again replaces all three with fresh instances.
     */
    public void afterInjection() {

        // Every request made through this client passes through addCookiesInterceptor first.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(addCookiesInterceptor)
                .build();

        // Jackson converts between JSON and the request and response classes. Requests go out on
        // the client built above rather than on a default one.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();
        // Creates the dynamic implementation of LibraryService, whose methods return Call objects
        // that are executed below.
        libraryService = retrofit.create(LibraryService.class);
    }

    /**
     * Sends the list request and returns its decoded body as a LibraryResponse. The
     * GetLibraryAudiobookListResponse is widened to LibraryResponse, so a caller must cast to
     * reach its own fields. Returns null when the call throws IOException or the server answers
     * with a non-2xx status, because Retrofit leaves body() null in that case.
     */
    public LibraryResponse getLibraryAudiobookList(GetLibraryAudiobookListRequest libraryAudiobookListRequest) {
        Response<GetLibraryAudiobookListResponse> getLibraryAudiobookListResponse;
        LibraryResponse libraryResponse = null;
        try {
            // execute() blocks the calling thread until the reply arrives or the connection fails.
            // A network failure throws IOException and skips the rest of the try block.
            getLibraryAudiobookListResponse = libraryService.getLibraryAudiobookList(libraryAudiobookListRequest).execute();
            // For a 2xx reply this is the decoded object. For any other status Retrofit gives null
            // here and puts the payload in errorBody().
            libraryResponse = getLibraryAudiobookListResponse.body();
            if (getLibraryAudiobookListResponse.errorBody() != null) {
                // string() reads and consumes the error stream. If that read fails, the
                // IOException lands in the catch below, but the result is already null because
                // body() was null.
                Log.d("solriTra-errors", getLibraryAudiobookListResponse.errorBody().string());
            }
        } catch (IOException e) {
            // The exception is only printed, not rethrown, so the method falls through and returns
            // null.
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Same call pattern for the review endpoint. A ReviewAudiobookResponse is returned as
     * LibraryResponse, and null means a transport failure or a non-2xx reply.
     */
    public LibraryResponse reviewAudiobook(ReviewAudiobookRequest reviewAudiobookRequest) {
        Response<ReviewAudiobookResponse> reviewAudiobookResponse;
        LibraryResponse libraryResponse = null;
        try {
            reviewAudiobookResponse = libraryService.reviewAudiobook(reviewAudiobookRequest).execute();
            libraryResponse = reviewAudiobookResponse.body();
            if (reviewAudiobookResponse.errorBody() != null) {
                Log.d("solriTra-errors", reviewAudiobookResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Sends the wish-list addition through the shared service. It returns the decoded
     * AddToWishListResponse on success and null otherwise, logging any error body first.
     */
    public LibraryResponse addToWishList(AddToWishListRequest addToWishListRequest) {
        Response<AddToWishListResponse> addToWishListResponse;
        LibraryResponse libraryResponse = null;
        try {
            addToWishListResponse = libraryService.addToWishList(addToWishListRequest).execute();
            libraryResponse = addToWishListResponse.body();
            if (addToWishListResponse.errorBody() != null) {
                Log.d("solriTra-errors", addToWishListResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Same flow for reading the wish list. The GetWishListResponse body is returned widened, or
     * null on failure.
     */
    public LibraryResponse getWishList(GetWishListRequest getWishListRequest) {
        Response<GetWishListResponse> getWishListResponse;
        LibraryResponse libraryResponse = null;
        try {
            getWishListResponse = libraryService.getWishList(getWishListRequest).execute();
            libraryResponse = getWishListResponse.body();
            if (getWishListResponse.errorBody() != null) {
                Log.d("solriTra-errors", getWishListResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Sends the bookmark and returns the SaveBookmarkResponse body as LibraryResponse. It returns
     * null on IOException or a non-2xx status.
     */
    public LibraryResponse saveBookmark(SaveBookmarkRequest saveBookmarkRequest) {
        Response<SaveBookmarkResponse> saveBookmarkResponse;
        LibraryResponse libraryResponse = null;
        try {
            saveBookmarkResponse = libraryService.saveBookmark(saveBookmarkRequest).execute();
            libraryResponse = saveBookmarkResponse.body();
            if (saveBookmarkResponse.errorBody() != null) {
                Log.d("solriTra-errors", saveBookmarkResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Sends the currently-playing update. A SetCurrentlyPlayingAudiobookResponse body is returned
     * as LibraryResponse, or null on failure.
     */
    public LibraryResponse setCurrentlyPlayingAudiobook(SetCurrentlyPlayingAudiobookRequest request) {
        Response<SetCurrentlyPlayingAudiobookResponse> setCurrentlyPlayingAudiobookResponse;
        LibraryResponse libraryResponse = null;
        try {
            setCurrentlyPlayingAudiobookResponse = libraryService.setCurrentlyPlayingAudiobook(request).execute();
            libraryResponse = setCurrentlyPlayingAudiobookResponse.body();
            if (setCurrentlyPlayingAudiobookResponse.errorBody() != null) {
                Log.d("solriTra-errors", setCurrentlyPlayingAudiobookResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Takes no argument because the service call carries no request object. The only input beyond
     * the call itself is what the client attaches, such as anything added by the cookie
     * interceptor.
     */
    public LibraryResponse getCurrentlyPlayingAudiobook() {
        Response<GetCurrentlyPlayingAudiobookResponse> getCurrentlyPlayingAudiobookResponse;
        LibraryResponse libraryResponse = null;
        try {
            getCurrentlyPlayingAudiobookResponse = libraryService.getCurrentlyPlayingAudiobook().execute();
            libraryResponse = getCurrentlyPlayingAudiobookResponse.body();
            if (getCurrentlyPlayingAudiobookResponse.errorBody() != null) {
                Log.d("solriTra-errors", getCurrentlyPlayingAudiobookResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Here the service is declared to yield LibraryResponse directly, so no widening happens. The
     * null-on-failure rule still applies.
     */
    public LibraryResponse deleteBookmark(DeleteBookmarkRequest deleteBookmarkRequest) {
        Response<LibraryResponse> deleteBookmarkResponse;
        LibraryResponse libraryResponse = null;
        try {
            deleteBookmarkResponse = libraryService.deleteBookmark(deleteBookmarkRequest).execute();
            libraryResponse = deleteBookmarkResponse.body();
            if (deleteBookmarkResponse.errorBody() != null) {
                Log.d("solriTra-errors", deleteBookmarkResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Also typed directly as LibraryResponse. It returns null when the call fails or the server
     * replies with a non-2xx status.
     */
    public LibraryResponse deleteAllBookmarks(DeleteAllBookmarksRequest deleteAllBookmarksRequest) {
        Response<LibraryResponse> deleteAllBookmarksResponse ;
        LibraryResponse libraryResponse = null;
        try {
            deleteAllBookmarksResponse = libraryService.deleteAllBookmarks(deleteAllBookmarksRequest).execute();
            libraryResponse = deleteAllBookmarksResponse.body();
            if (deleteAllBookmarksResponse.errorBody() != null) {
                Log.d("solriTra-errors", deleteAllBookmarksResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Reuses SaveBookmarkResponse as its reply type, so a successful update decodes to the same
     * class that saveBookmark returns.
     */
    public LibraryResponse updateBookmark(UpdateBookmarkRequest updateBookmarkRequest) {
        Response<SaveBookmarkResponse> updateBookmarkResponse;
        LibraryResponse libraryResponse = null;
        try {
            updateBookmarkResponse = libraryService.updateBookmark(updateBookmarkRequest).execute();
            libraryResponse = updateBookmarkResponse.body();
            if (updateBookmarkResponse.errorBody() != null) {
                Log.d("solriTra-errors", updateBookmarkResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Reply is typed directly as LibraryResponse. Any error body is logged and null is returned.
     */
    public LibraryResponse markFinished(MarkFinishedRequest markFinishedRequest) {
        Response<LibraryResponse> markFinishedResponse;
        LibraryResponse libraryResponse = null;
        try {
            markFinishedResponse = libraryService.markFinished(markFinishedRequest).execute();
            libraryResponse = markFinishedResponse.body();
            if (markFinishedResponse.errorBody() != null) {
                Log.d("solriTra-errors", markFinishedResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Reply is typed directly as LibraryResponse. It follows the same one-call, body-or-null flow
     * as the other methods.
     */
    public LibraryResponse deleteFromWishList(DeleteFromWishListRequest deleteFromWishListRequest) {
        Response<LibraryResponse> deleteFromWishListResponse;
        LibraryResponse libraryResponse = null;
        try {
            deleteFromWishListResponse = libraryService.deleteFromWishList(deleteFromWishListRequest).execute();
            libraryResponse = deleteFromWishListResponse.body();
            if (deleteFromWishListResponse.errorBody() != null) {
                Log.d("solriTra-errors", deleteFromWishListResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }

    /**
     * Sends the progress update and returns the SaveProgressResponse body widened to
     * LibraryResponse, or null when the call fails.
     */
    public LibraryResponse saveProgress(SaveProgressRequest saveProgressRequest) {
        Response<SaveProgressResponse> saveProgressResponse ;
        LibraryResponse libraryResponse = null;
        try {
            saveProgressResponse = libraryService.saveProgress(saveProgressRequest).execute();
            libraryResponse = saveProgressResponse.body();
            if (saveProgressResponse.errorBody() != null) {
                Log.d("solriTra-errors", saveProgressResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return libraryResponse;
    }
}
