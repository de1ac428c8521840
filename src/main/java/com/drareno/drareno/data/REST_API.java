/*
 * Retrofit interface with one shared client, API, built when the interface is first used. Its Gson
 * converter reads and writes only fields marked @Expose. Each method returns a Call, which the
 * caller executes or enqueues. All three song requests hit songs.php and differ only in the query
 * parameters they send.
 */
package com.drareno.drareno.data;

import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.models.SongsResponse;
import com.google.gson.GsonBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The web API. Pages are 1-based with 20 items each, and a null @Query value is left out of the
 * request, so a null filter means "no filter".
 */
public interface REST_API {

    REST_API API = new Retrofit.Builder()
            .baseUrl("http://www.songsite.example/Rap/")
            .addConverterFactory(GsonConverterFactory.create(
                    new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
            .build()
            .create(REST_API.class);

    @GET("categories.php")
    Call<List<Category>> requestCategories();

    @GET("artists.php")
    Call<List<Artist>> requestArtists(@Query("page") long page, @Query("letter") String letter,
                                      @Query("genre") String genre, @Query("keyword") String keyword);

    /**
     * page and artistId are primitives, so both are always sent, unlike the nullable String
     * filters.
     */
    @GET("songs.php")
    Call<SongsResponse> requestSongs(@Query("page") long page, @Query("artist_id") long artistId);

    @GET("songs.php")
    Call<SongsResponse> requestAllSongs(@Query("page") long page);

    @GET("songs.php")
    Call<SongsResponse> requestSongsForKeyword(@Query("page") long page, @Query("keyword") String keyword);
}
