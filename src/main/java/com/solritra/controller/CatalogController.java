/*
 * Gives the app blocking access to the catalog endpoints. afterInjection builds an OkHttp client
 * that carries addCookiesInterceptor, then a Jackson converter, then a Retrofit proxy of
 * CatalogService, and each public method runs one call through that proxy. Every method follows
 * the same pattern: execute the call synchronously, take the decoded body, log any error body, and
 * return null when the call throws IOException or the server answers with an error status.
 * afterInjection must run before any request method, since each of them dereferences
 * catalogService.
 */
package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.request.GetAudiobookListRequest;
import com.solritra.controller.request.GetAudiobookRequest;
import com.solritra.controller.request.GetAudiobookReviewListRequest;
import com.solritra.controller.request.GetAuthorRequest;
import com.solritra.controller.request.GetSectionItemListRequest;
import com.solritra.controller.request.GetSectionListRequest;
import com.solritra.controller.request.GetSectionRequest;
import com.solritra.controller.request.GetSubgenreListRequest;
import com.solritra.controller.response.CatalogResponse;
import com.solritra.controller.response.GetAudiobookListResponse;
import com.solritra.controller.response.GetAudiobookResponse;
import com.solritra.controller.response.GetAudiobookReviewListResponse;
import com.solritra.controller.response.GetAuthorResponse;
import com.solritra.controller.response.GetGenreListResponse;
import com.solritra.controller.response.GetSectionItemListResponse;
import com.solritra.controller.response.GetSectionListResponse;
import com.solritra.controller.response.GetSectionResponse;
import com.solritra.controller.service.CatalogService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import static com.solritra.controller.ServerAddresses.BASE_REST;

@EBean
public class CatalogController {

    /**
     * Computed once when the class loads. concat inserts no separator, so BASE_REST's value needs
     * its own trailing slash. Retrofit resolves every relative path in CatalogService against this
     * value and rejects a base URL that does not end in "/", which the "catalog/" suffix
     * guarantees.
     */
    public static final String BASE_URL = BASE_REST.getValue().concat("catalog/");

    private OkHttpClient okHttpClient;

    private Retrofit retrofit;

    /**
     * Set only in afterInjection and null until then, so calling a request method earlier throws
     * NullPointerException.
     */
    private CatalogService catalogService;

    /**
     * Must be filled in before afterInjection runs. It is the only interceptor on this client, so
     * every catalog request passes through it.
     */
    @Bean
    AddCookiesInterceptor addCookiesInterceptor;

    /**
     * The order of steps is fixed because each step takes the previous one's result: client first,
     * then the Retrofit that wraps it, then the service proxy created from that Retrofit.
     */
    @AfterInject
    public void afterInjection() {
        this.okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(addCookiesInterceptor)
                .build();

        ObjectMapper mapper = new ObjectMapper();
        // With this flag, an enum field whose JSON value matches no constant of the Java enum is
        // read as null instead of failing the whole response, so the rest of the body still
        // parses. The other controllers use JacksonConverterFactory.create() without this flag.
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        JacksonConverterFactory converterFactory = JacksonConverterFactory.create(mapper);

        this.retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(converterFactory)
                .client(okHttpClient)
                .build();

        this.catalogService = retrofit.create(CatalogService.class);
    }

    /**
     * Runs synchronously on the calling thread, so callers must stay off the Android main thread,
     * which refuses network work. Returns the decoded GetGenreListResponse as a CatalogResponse,
     * or null.
     */
    public CatalogResponse getGenreList() {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetGenreListResponse> call = catalogService.getGenreList();
            // execute() throws IOException for connection failures and unreadable bodies. An HTTP
            // error status does not throw; it yields a null body() and a non-null errorBody().
            Response<GetGenreListResponse> response = call.execute();
            catalogResponseResult = response.body();

            // string() consumes the error body and can itself throw IOException, which the catch
            // below also absorbs. The result is already null in this case.
            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            // Failures are printed, not rethrown. Callers see them only as a null return and must
            // check for null before casting to the concrete response type.
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

    /**
     * Shares the GetGenreListResponse type with getGenreList, so callers cast to that type for
     * both. The request object is handed to CatalogService unchanged.
     */
    public CatalogResponse getSubgenreList(GetSubgenreListRequest getSubgenreListRequest) {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetGenreListResponse> call = catalogService.getSubgenreList(getSubgenreListRequest);
            Response<GetGenreListResponse> response = call.execute();
            catalogResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

    /**
     * A null return covers both a network failure and an error status, so callers cannot tell the
     * two apart from the result alone.
     */
    public CatalogResponse getAudiobookList(GetAudiobookListRequest getAudiobookListRequest) {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetAudiobookListResponse> call = catalogService.getAudiobookList(getAudiobookListRequest);
            Response<GetAudiobookListResponse> response = call.execute();
            catalogResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

    /**
     * Callers that need audiobook fields cast a non-null result to GetAudiobookResponse.
     * GetAudiobookResponse must be assignable to CatalogResponse for this assignment to compile.
     */
    public CatalogResponse getAudiobook(GetAudiobookRequest getAudiobookRequest) {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetAudiobookResponse> call = catalogService.getAudiobook(getAudiobookRequest);
            Response<GetAudiobookResponse> response = call.execute();
            catalogResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

    /**
     * Same execute, log and return flow as the others. A non-null result is a GetAuthorResponse.
     */
    public CatalogResponse getAuthor(GetAuthorRequest getAuthorRequest) {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetAuthorResponse> call = catalogService.getAuthor(getAuthorRequest);
            Response<GetAuthorResponse> response = call.execute();
            catalogResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

    /**
     * The review request goes out as given. A non-null result is a GetAudiobookReviewListResponse
     * typed as CatalogResponse.
     */
    public CatalogResponse getAudiobookReviewList(GetAudiobookReviewListRequest getAudiobookReviewListRequest) {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetAudiobookReviewListResponse> call = catalogService.getAudiobookReviewList(getAudiobookReviewListRequest);
            Response<GetAudiobookReviewListResponse> response = call.execute();
            catalogResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

    /**
     * Returns the section list response upcast to CatalogResponse, or null after a failed call or
     * an error status.
     */
    public CatalogResponse getSectionList(GetSectionListRequest getSectionListRequest) {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetSectionListResponse> call = catalogService.getSectionList(getSectionListRequest);
            Response<GetSectionListResponse> response = call.execute();
            catalogResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

    /**
     * Like getSectionList, but it fetches a section's items through getSectionItemList on the same
     * proxy.
     */
    public CatalogResponse getSectionItemList(GetSectionItemListRequest getSectionItemListRequest) {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetSectionItemListResponse> call = catalogService.getSectionItemList(getSectionItemListRequest);
            Response<GetSectionItemListResponse> response = call.execute();
            catalogResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

    /**
     * Last of the catalog calls. A non-null result is a GetSectionResponse, and any error body
     * goes to the "solriTra-errors" log tag.
     */
    public CatalogResponse getSection(GetSectionRequest getSectionRequest) {
        CatalogResponse catalogResponseResult = null;

        try {
            Call<GetSectionResponse> call = catalogService.getSection(getSectionRequest);
            Response<GetSectionResponse> response = call.execute();
            catalogResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return catalogResponseResult;
    }

}
