/*
 * Wraps the account endpoints of the REST server in blocking calls for sign-in, sign-up, sign-out,
 * user details, password reset, location and a Findaway session. afterInjection must run after the
 * two cookie interceptors are injected, because it builds from them the OkHttp client and the
 * Retrofit service that every public method uses. Each method executes its call on the calling
 * thread. It returns the parsed body, or null when the server answers with an error status or the
 * call throws IOException. The three sign-in methods first strip two entries from the cookie set
 * kept in SharedPreferences.
 */
package com.solritra.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.interceptor.ReceivedCookiesInterceptor;
import com.solritra.controller.request.SendResetPasswordRequest;
import com.solritra.controller.request.SignInWithCredentialsRequest;
import com.solritra.controller.request.SignInWithFacebookRequest;
import com.solritra.controller.request.SignInWithGoogleRequest;
import com.solritra.controller.request.SignUpRequest;
import com.solritra.controller.response.AccountResponse;
import com.solritra.controller.response.CreateFindawaySessionResponse;
import com.solritra.controller.response.GetLocationResponse;
import com.solritra.controller.response.GetUserDetailsResponse;
import com.solritra.controller.service.AccountService;
import com.solritra.solriTra;
import com.solritra.persistence.model.Device;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

@EBean(scope = EBean.Scope.Singleton)
public class AccountController {

    /**
     * Retrofit rejects a base URL without a trailing slash, so "account/" keeps its slash and
     * relative endpoint paths resolve beneath it.
     */
    public static final String BASE_URL = ServerAddresses.BASE_REST.getValue().concat("account/");

    private Retrofit retrofit;

    @Bean
    AddCookiesInterceptor addCookiesInterceptor;
    @Bean
    ReceivedCookiesInterceptor receivedCookiesInterceptor;
    @App
    solriTra solriTra;

    private OkHttpClient okHttpClient;

    /**
     * Null until afterInjection runs, so calling a request method before injection finishes throws
     * NullPointerException.
     */
    private AccountService accountService;

    @AfterInject
    public void afterInjection() {
        // Interceptors run in the order added: AddCookiesInterceptor, then
        // ReceivedCookiesInterceptor. A connect, read or write timeout after 10 seconds surfaces
        // as an IOException, which the request methods turn into a null result.
        okHttpClient = (new OkHttpClient.Builder())
                .addInterceptor(addCookiesInterceptor)
                .addInterceptor(receivedCookiesInterceptor)
                .writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS).build();

        // Jackson turns request objects into JSON bodies and JSON replies into the response
        // classes declared in AccountService.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();
        accountService = retrofit.create(AccountService.class);
    }

    /**
     * The CreateFindawaySessionResponse body is returned typed as AccountResponse, so callers cast
     * to reach its own fields.
     */
    public AccountResponse createFindawaySession() {
        Call<CreateFindawaySessionResponse> call;
        AccountResponse accountResponse = null;

        try {
            call = accountService.createFindawaySession();
            // execute() runs synchronously and blocks this thread until the reply arrives or a
            // timeout occurs, so callers must be off the Android main thread.
            Response<CreateFindawaySessionResponse> response = call.execute();
            // For a non-2xx status Retrofit leaves body() null and fills errorBody(), so the
            // method returns null after logging the error text below.
            accountResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            // I/O failures, timeouts included, are only printed; the caller sees them as null, the
            // same as a server error.
            e.printStackTrace();
        }

        return accountResponse;
    }

    /**
     * Sign-out only calls the server; unlike sign-in it leaves the stored cookie set untouched.
     */
    public AccountResponse signOut() {
        Call<AccountResponse> call;
        AccountResponse accountResponse = null;

        try {
            call = accountService.signOut();
            Response<AccountResponse> response = call.execute();
            accountResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accountResponse;
    }

    /**
     * The TPBalancer and SESSION entries are removed and committed before the request is built.
     * Any reader of that preference set during this call therefore sees them gone. The Device
     * travels in the request body with the credentials.
     */
    public AccountResponse signIn(String email, String password, Device device) {
        Call<AccountResponse> call;
        AccountResponse accountResponse = null;

        try {
            removeSessionCookies();
            call = accountService.signIn(new SignInWithCredentialsRequest(email, password, device));
            Response<AccountResponse> response = call.execute();
            accountResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accountResponse;
    }

    /**
     * Same flow as signIn, but the caller builds the whole request.
     */
    public AccountResponse signInWithFacebook(SignInWithFacebookRequest request) {
        Call<AccountResponse> call;
        AccountResponse accountResponse = null;

        try {
            removeSessionCookies();
            call = accountService.signInWithFacebook(request);
            Response<AccountResponse> response = call.execute();
            accountResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accountResponse;
    }

    /**
     * Same flow as signInWithFacebook, with a Google request; the cookie entries are removed first
     * here too.
     */
    public AccountResponse signInWithGoogle(SignInWithGoogleRequest request) {
        Call<AccountResponse> call;
        AccountResponse accountResponse = null;

        try {
            removeSessionCookies();
            call = accountService.signInWithGoogle(request);
            Response<AccountResponse> response = call.execute();
            accountResponse = response.body();
            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accountResponse;
    }

    /**
     * Unlike the sign-in methods, sign-up sends its request without removing stored cookie entries
     * first.
     */
    public AccountResponse signUp(String email, String password, String constantContactId) {
        Call<AccountResponse> call;
        Response<AccountResponse> response;
        AccountResponse accountResponse = null;

        try {
            call = accountService.signUp(new SignUpRequest(email, password, constantContactId));
            response = call.execute();

            accountResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accountResponse;
    }

    /**
     * The GetUserDetailsResponse body comes back as its AccountResponse supertype.
     */
    public AccountResponse getUserDetails() {
        Call<GetUserDetailsResponse> call;
        AccountResponse accountResponse = null;

        try {
            call = accountService.getUserDetails();
            Response<GetUserDetailsResponse> response = call.execute();
            accountResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accountResponse;
    }

    public AccountResponse sendResetPassword(SendResetPasswordRequest request) {
        Call<AccountResponse> call;
        AccountResponse accountResponse = null;

        try {
            call = accountService.sendResetPassword(request);
            Response<AccountResponse> response = call.execute();
            accountResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accountResponse;
    }

    /**
     * Unlike the other methods, this one keeps the specific GetLocationResponse type in its return
     * value.
     */
    public GetLocationResponse getLocation() {
        Call<GetLocationResponse> call;
        GetLocationResponse accountResponse = null;

        try {
            call = accountService.getLocation();
            Response<GetLocationResponse> response = call.execute();
            accountResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accountResponse;
    }

    /**
     * Reads the string set under the cookies key of the private preferences file, using an empty
     * set when the key is missing. It writes back the set without the two names, so with no stored
     * set an empty one is stored.
     */
    private void removeSessionCookies() {
        SharedPreferences sharedPreferences = solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
        // Copy the stored set; the instance returned by SharedPreferences must not be modified
        Set<String> preferences = new HashSet<String>(sharedPreferences.getStringSet("com.solriTra.COOKIES", new HashSet<String>()));

        // Only elements exactly equal to these strings are dropped; removing an absent element
        // does nothing.
        preferences.remove("TPBalancer"); preferences.remove("SESSION");

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("com.solriTra.COOKIES", preferences);
        // commit() writes synchronously, so the removal is persisted before the sign-in request
        // starts.
        editor.commit();
    }

}
