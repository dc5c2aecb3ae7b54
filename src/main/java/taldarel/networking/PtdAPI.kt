/*
 * Declares the Retrofit service that maps each REST call the app makes onto a typed Call. Most
 * endpoints sit under /v1/user/trainer/{trainer}/client/{client}/..., so most methods take the
 * trainer and client ids as their first two Int arguments and place them in the path. A smaller
 * group under /v1/user covers login, tokens, messaging, settings and app-level records. Calling a
 * method sends nothing: Retrofit only builds a Call, and the request runs when the caller executes
 * or enqueues it. Requests carry data in one of four ways: a query string, form fields, multipart
 * parts, or a JSON or prebuilt RequestBody body.
 */
package taldarel.networking

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import taldarel.model.AdherenceChart
import taldarel.model.AdherenceChartPostResult
import taldarel.model.AdminForm
import taldarel.model.AdminToken
import taldarel.model.AppVersion
import taldarel.model.Assessment
import taldarel.model.AssessmentVideo
import taldarel.model.Attachment
import taldarel.model.CalorieCounterPayload
import taldarel.model.CalorieCounterUpdate
import taldarel.model.Dashboard
import taldarel.model.Dish
import taldarel.model.ExerciseResult
import taldarel.model.FoodDiaryDrink
import taldarel.model.FoodDiaryPayload
import taldarel.model.FoodDiaryUpdate
import taldarel.model.Habit
import taldarel.model.HabitPostResult
import taldarel.model.MessageHistory
import taldarel.model.MessengerChannelContainer
import taldarel.model.Program
import taldarel.model.ProgramListItem
import taldarel.model.ProgressPhoto
import taldarel.model.ResultRecord
import taldarel.model.ResultTracking
import taldarel.model.ResultTrackingPostResult
import taldarel.model.ResultTrackingResponse
import taldarel.model.ScheduleEvent
import taldarel.model.ScheduleEvents
import taldarel.model.Token
import taldarel.model.Trainer
import taldarel.model.UnreadMessageCount
import taldarel.model.User
import taldarel.model.UserImageResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method returns a Retrofit Call, which is single-use: executing or enqueuing it a second
 * time fails, so a retry needs clone(). A non-2xx status does not throw. It arrives as a Response
 * whose isSuccessful is false and whose body() is null, so callers must check the status before
 * reading the model. Each path starts with a slash, so Retrofit resolves it from the root of the
 * base URL's host and drops any path segment the base URL carries.
 */
interface PtdAPI {

    /**
     * Takes no id, so the path names no user, and the converter fills a single User from the
     * reply.
     */
    @GET("/v1/user/profile")
    fun getUserProfile(): Call<User>

    /**
     * getClients and getTrainers return lists, so an empty reply parses as an empty list rather
     * than null, assuming the server sends [].
     */
    @GET("/v1/user/clients")
    fun getClients(): Call<List<User>>

    @GET("/v1/user/trainers")
    fun getTrainers(): Call<List<Trainer>>

    @GET("/v1/user/loginToken")
    fun getAdminLoginToken(): Call<AdminToken>

    @GET("/v1/user/messengerChannels")
    fun getMessengerChannels(): Call<MessengerChannelContainer>

    @GET("/v1/user/unreadMessageCount")
    fun getUnreadMessageCount(): Call<UnreadMessageCount>

    @Multipart
    @POST("/v1/user/settings")
    fun uploadProfileImage(
        @Part user_image: MultipartBody.Part
    ): Call<UserImageResponse>

    /**
     * Retrofit URL-encodes the channel id into a single path segment, so an id containing a slash
     * becomes %2F instead of adding a segment.
     */
    @GET("/v1/user/messengerChannel/{channel}/history")
    fun getMessengerChannelHistory(@Path("channel") channelId: String): Call<MessageHistory>

    /**
     * Mixes named text parts with a file part. message_key and media_type are sent under the names
     * in their annotations, each with the content type of its RequestBody, while the file part
     * carries its own name. The raw ResponseBody must be closed by the caller, for example through
     * string() or use {}, so the connection is released.
     */
    @Multipart
    @POST("/v1/user/messengerChannel/{channel}/uploadMedia")
    fun uploadMessengerMedia(@Path("channel") channelId: String,
                             @Part("message_key") messageKey: RequestBody,
                             @Part("media_type") mediaType: RequestBody,
                             @Part file: MultipartBody.Part): Call<ResponseBody>

    /**
     * Sent as application/x-www-form-urlencoded with two fields. Retrofit percent-encodes the
     * text, so message text containing & or = arrives intact. The same message_key field name is
     * used by uploadMessengerMedia and audioTranscribe.
     */
    @FormUrlEncoded
    @POST("/v1/user/messengerChannel/{channel}/sendMessage")
    fun sendMessage(@Path("channel") channelId: String,
                    @Field("message_key") messageKey: String,
                    @Field("text") text: String): Call<ResponseBody>

    /**
     * Asks for JSON through an explicit Accept header but still returns the undecoded
     * ResponseBody, so the caller has to parse the result and close the body.
     */
    @FormUrlEncoded
    @POST("/v1/user/messengerChannel/{channel}/transcribe")
    @Headers("Accept: application/json")
    fun audioTranscribe(@Path("channel") channelId: String,
                        @Field("message_key") messageKey: String): Call<ResponseBody>

    /**
     * Parses the reply into AppVersion; comparing it with the installed build is left to the
     * caller.
     */
    @GET("/v1/user/latestAndroidAppVersion")
    fun latestAndroidAppVersion(): Call<AppVersion>

    /**
     * The time value goes through unchanged as the time query parameter, and this interface
     * neither computes nor checks it. For example, trainer 3, client 7 and time abc give
     * /v1/user/trainer/3/client/7/dashboard?time=abc.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/dashboard")
    fun getDashboard(@Path("trainer") trainer: Int,
                     @Path("client") client: Int,
                     @Query("time") hashedTime: String): Call<Dashboard>

    /**
     * All four values travel in the query string of a POST with no body, and Retrofit sends an
     * empty body because POST requires one. completed becomes true or false in the URL. The
     * free-text feedback is percent-encoded into the URL, so long feedback lengthens the URL
     * instead of a body.
     */
    @POST("/v1/user/saveInAppRating")
    fun saveInAppRating(@Query("rating") rating: Int,
                        @Query("feedback") feedback: String,
                        @Query("completed") completed: Boolean,
                        @Query("app_version") app_version: String): Call<ResponseBody>

    /**
     * The date is a plain String sent verbatim, so the caller is responsible for formatting it;
     * nothing here converts a date type.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/adherenceChart")
    fun getAdherenceChart(@Path("trainer") trainer: Int,
                          @Path("client") client: Int,
                          @Query("date") date: String): Call<List<AdherenceChart>>

    /**
     * Uses the same path as getAdherenceChart but with POST. The AdherenceChart is serialized by
     * the Retrofit converter as the body, and the fixed header declares that body JSON.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/adherenceChart")
    @Headers("Content-Type: application/json")
    fun updateAdherenceChart(@Path("trainer") trainer: Int,
                             @Path("client") client: Int,
                             @Body data: AdherenceChart): Call<AdherenceChartPostResult>

    @GET("/v1/user/trainer/{trainer}/client/{client}/resultsTracking")
    fun getResultsTracking(@Path("trainer") trainer: Int,
                          @Path("client") client: Int): Call<ResultTrackingResponse>

    /**
     * Reads one item through a path that ends in editRecord/ with a trailing slash, unlike the
     * POST to editRecord below. The item key is a String path segment and is URL-encoded.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/resultsTrackingItem/{item}/editRecord/")
    fun getResultsTrackingItem(@Path("trainer") trainer: Int,
                               @Path("client") client: Int,
                               @Path("item") item: String): Call<ResultTracking>

    /**
     * Add and edit send the same ResultRecord body and expect the same reply type; only the last
     * path segment tells the two requests apart, so calling the wrong one changes which endpoint
     * receives the record.
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/user/trainer/{trainer}/client/{client}/resultsTrackingItem/{item}/addRecord")
    fun resultTrackingItemAddRecord(@Path("trainer") trainer: Int,
                                    @Path("client") client: Int,
                                    @Path("item") item: String,
                                    @Body data: ResultRecord): Call<ResultTrackingPostResult>

    @Headers("Content-Type: application/json")
    @POST("/v1/user/trainer/{trainer}/client/{client}/resultsTrackingItem/{item}/editRecord")
    fun resultTrackingItemEditRecord(@Path("trainer") trainer: Int,
                                     @Path("client") client: Int,
                                     @Path("item") item: String,
                                     @Body data: ResultRecord): Call<ResultTrackingPostResult>

    /**
     * A DELETE with no body. The record is picked by date plus set_number in the query string, so
     * two sets on one date differ only by set number. For example, date d and set 2 give
     * ...deleteRecord?date=d&set_number=2.
     */
    @DELETE("/v1/user/trainer/{trainer}/client/{client}/resultsTrackingItem/{item}/deleteRecord")
    fun resultTrackingItemDeleteRecord(@Path("trainer") trainer: Int,
                                       @Path("client") client: Int,
                                       @Path("item") item: String,
                                       @Query("date") date: String,
                                       @Query("set_number") set: Int): Call<ResponseBody>

    /**
     * Sends no query string, unlike getExerciseResultsProgramOnly below.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/exercise/{exercise}/results")
    fun getExerciseResults(@Path("trainer") trainer: Int,
                         @Path("client") client: Int,
                         @Path("exercise") exercise: Int): Call<ExerciseResult>

    /**
     * The fixed thisProgramOnly=true stays in the URL and nothing else is appended, so this call
     * differs from getExerciseResults only by that flag.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/exercise/{exercise}/results?thisProgramOnly=true")
    fun getExerciseResultsProgramOnly(@Path("trainer") trainer: Int,
                                      @Path("client") client: Int,
                                      @Path("exercise") exercise: Int): Call<ExerciseResult>

    /**
     * The exercise add, edit and delete calls mirror the resultsTrackingItem ones but name the
     * target by a numeric exercise id in the path instead of a string item key. Their body and
     * reply types are the same.
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/user/trainer/{trainer}/client/{client}/exercise/{exercise}/addRecord")
    fun exerciseResultsAddRecord(@Path("trainer") trainer: Int,
                                    @Path("client") client: Int,
                                 @Path("exercise") exercise: Int,
                                    @Body data: ResultRecord): Call<ResultTrackingPostResult>

    @Headers("Content-Type: application/json")
    @POST("/v1/user/trainer/{trainer}/client/{client}/exercise/{exercise}/editRecord")
    fun exerciseResultsEditRecord(@Path("trainer") trainer: Int,
                                     @Path("client") client: Int,
                                  @Path("exercise") exercise: Int,
                                     @Body data: ResultRecord): Call<ResultTrackingPostResult>

    @DELETE("/v1/user/trainer/{trainer}/client/{client}/exercise/{exercise}/deleteRecord")
    fun exerciseResultsDeleteRecord(@Path("trainer") trainer: Int,
                                       @Path("client") client: Int,
                                    @Path("exercise") exercise: Int,
                                       @Query("date") date: String,
                                       @Query("set_number") set: Int): Call<ResponseBody>

    /**
     * Three methods share this schedule path. This one parses a bare list of ScheduleEvent, while
     * getScheduleLite and getScheduleRange parse a ScheduleEvents wrapper, so the chosen method
     * fixes the reply shape the converter will try to read.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/schedule")
    fun getSchedule(@Path("trainer") trainer: Int,
                    @Path("client") client: Int): Call<List<ScheduleEvent>>

    /**
     * When a Kotlin caller omits data, the default fills itemsWithData with 0. Retrofit only sees
     * the argument actually passed, so Java callers must supply the value themselves.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/schedule")
    fun getScheduleLite(@Path("trainer") trainer: Int,
                    @Path("client") client: Int,
                    @Query("itemsWithData") data: String = "0"): Call<ScheduleEvents>

    /**
     * start and end are sent as given, with no check here that start comes before end.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/schedule")
    fun getScheduleRange(@Path("trainer") trainer: Int,
                    @Path("client") client: Int,
                    @Query("start") start: String,
                    @Query("end") end: String): Call<ScheduleEvents>

    @GET("/v1/user/trainer/{trainer}/client/{client}/scheduleEvent/{event}")
    fun getScheduleEvent(@Path("trainer") trainer: Int,
                    @Path("client") client: Int,
                    @Path("event") event: Int): Call<ScheduleEvent>

    /**
     * The target date goes in the query string, and the POST sends an empty body.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/scheduleEvent/{event}/move")
    fun scheduleMoveClientEvent(@Path("trainer") trainer: Int,
                               @Path("client") client: Int,
                               @Path("event") eventId: Int,
                               @Query("date") date: String): Call<ResponseBody>

    /**
     * title and note are non-null Strings, so an absent note still has to be passed as a string.
     * An empty string still produces note= in the URL.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/addClientScheduleEvent")
    fun scheduleAddClientEvent(@Path("trainer") trainer: Int,
                                @Path("client") client: Int,
                                @Query("date") date: String,
                                @Query("title") title: String,
                                @Query("note") note: String): Call<ResponseBody>

    /**
     * Uses the same scheduleEvent/{event} path that getScheduleEvent reads, but with DELETE, and
     * returns the raw body.
     */
    @DELETE("/v1/user/trainer/{trainer}/client/{client}/scheduleEvent/{event}")
    fun scheduleDeleteClientEvent(@Path("trainer") trainer: Int,
                             @Path("client") client: Int,
                             @Path("event") eventId: Int): Call<ResponseBody>

    /**
     * checkinAs is passed through as checkin_as; the accepted values are not defined here.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/scheduleEvent/{event}/checkIn")
    fun scheduleEventCheckin(@Path("trainer") trainer: Int,
                             @Path("client") client: Int,
                             @Path("event") eventId: Int,
                             @Query("checkin_as") checkinAs: String): Call<ResponseBody>

    /**
     * Unlike scheduleEventCheckin, this call sends the event id as a String in the query instead
     * of an Int in the path, and the reply is parsed into HabitPostResult.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/habitCheckin")
    fun habitCheckIn(@Path("trainer") trainer: Int,
                     @Path("client") client: Int,
                     @Query("event_id") eventId: String,
                     @Query("checkin_as") checkinAs: String): Call<HabitPostResult>

    @GET("/v1/user/trainer/{trainer}/client/{client}/habits")
    fun getHabits(@Path("trainer") trainer: Int,
                          @Path("client") client: Int): Call<List<Habit>>

    /**
     * The video part carries its own form-field name; the parameter name exercise_form_video is
     * not sent.
     */
    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/exercise/{exercise}/video")
    fun uploadWorkoutVideo(@Path("trainer") trainer: Int,
                           @Path("client") client: Int,
                           @Path("exercise") exercise: Int,
                           @Part exercise_form_video: MultipartBody.Part): Call<ResponseBody>

    /**
     * The metadata goes in the query string while the photo goes in the multipart body, so the
     * description is percent-encoded into the URL and is not a part.
     */
    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/progressPhoto")
    fun uploadProgressPhoto(@Path("trainer") trainer: Int,
                            @Path("client") client: Int,
                            @Query("date") date: String,
                            @Query("text") description: String,
                            @Part photo: MultipartBody.Part) : Call<ResponseBody>

    @GET("/v1/user/trainer/{trainer}/client/{client}/progressPhotos")
    fun getProgressPhotos(@Path("trainer") trainer: Int,
                          @Path("client") client: Int): Call<List<ProgressPhoto>>

    /**
     * The photo is identified only by the Int in its path; no body is sent.
     */
    @DELETE("/v1/user/trainer/{trainer}/client/{client}/progressPhoto/{photoId}")
    fun deleteProgressPhoto(@Path("trainer") trainer: Int,
                            @Path("client") client: Int,
                            @Path("photoId") photoId: Int) : Call<ResponseBody>

    /**
     * Shares the programs path with getPrograms. Adding search and searchWorkouts turns the same
     * GET into a search, and both calls parse a list of ProgramListItem.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/programs")
    fun programSearch(@Path("trainer") trainer: Int,
                      @Path("client") client: Int,
                      @Query("search") text: String,
                      @Query("searchWorkouts") type: String) : Call<List<ProgramListItem>>

    /**
     * Retrofit keeps the two fixed flags from the template and appends eventId after them. For
     * program 5 and event e this gives
     * .../program/5?includeResults=1&separateResultsDescriptions=1&eventId=e. getProgram below
     * sends the same URL without eventId.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/program/{programId}?includeResults=1&separateResultsDescriptions=1")
    fun getProgramForEvent(@Path("trainer") trainer: Int,
                     @Path("client") client: Int,
                     @Path("programId") programId: Int,
                     @Query("eventId") eventId: String): Call<Program>

    @GET("/v1/user/trainer/{trainer}/client/{client}/program/{programId}?includeResults=1&separateResultsDescriptions=1")
    fun getProgram(@Path("trainer") trainer: Int,
                           @Path("client") client: Int,
                           @Path("programId") programId: Int): Call<Program>

    @GET("/v1/user/trainer/{trainer}/client/{client}/programs")
    fun getPrograms(@Path("trainer") trainer: Int,
                          @Path("client") client: Int): Call<List<ProgramListItem>>

    /**
     * getFoodDiary and getCalorieCounter hit the same foodDiary path with the same query names.
     * Only the dataFor value the caller passes and the model the converter fills differ.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/foodDiary")
    fun getFoodDiary(@Path("trainer") trainer: Int,
                         @Path("client") client: Int,
                         @Query("date") date: String,
                         @Query("dataFor") type: String): Call<FoodDiaryPayload>

    @GET("/v1/user/trainer/{trainer}/client/{client}/foodDiary")
    fun getCalorieCounter(@Path("trainer") trainer: Int,
                     @Path("client") client: Int,
                     @Query("date") date: String,
                     @Query("dataFor") type: String): Call<CalorieCounterPayload>

    @GET("/v1/user/trainer/{trainer}/client/{client}/dishes")
    fun getDishes(@Path("trainer") trainer: Int,
                          @Path("client") client: Int): Call<List<Dish>>

    /**
     * The fd flag is fixed in the template and the other fields are appended after it. For
     * example, id 12 and text ok give ...?dataFor=fd&id=12&date=...&description=ok. The cc
     * variants further down use the same paths with dataFor=cc.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/editFoodDiaryFeedback?dataFor=fd")
    fun foodDiaryEditFeedback(@Path("trainer") trainer: Int,
                         @Path("client") client: Int,
                         @Query("id") entryId: Int,
                         @Query("date") date: String,
                         @Query("description") text: String): Call<ResponseBody>

    @POST("/v1/user/trainer/{trainer}/client/{client}/addFoodDiaryFeedback?dataFor=fd")
    fun foodDiaryAddFeedback(@Path("trainer") trainer: Int,
                         @Path("client") client: Int,
                         @Query("date") date: String,
                         @Query("description") text: String): Call<ResponseBody>

    /**
     * Retrofit sends a prebuilt RequestBody as-is, with its own media type, and bypasses the
     * converter, so the caller chooses the encoding. The id query marks which entry is edited.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/editFoodDiaryEntry?dataFor=fd")
    fun foodDiaryEditEntry(@Path("trainer") trainer: Int,
                               @Path("client") client: Int,
                               @Query("id") entryId: Int,
                               @Query("date") date: String,
                                @Body payload: RequestBody): Call<FoodDiaryUpdate>

    /**
     * food_items is a single RequestBody part, so any list of items must already be encoded into
     * it by the caller. name and description are sent under the names in their annotations.
     */
    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/editFoodDiaryEntry?dataFor=fd")
    fun foodDiaryEditEntryPhoto(@Path("trainer") trainer: Int,
                                        @Path("client") client: Int,
                                        @Query("id") entryId: Int,
                                        @Query("date") date: String,
                                        @Part("name") name: RequestBody,
                                        @Part("description") description: RequestBody,
                                        @Part("food_items") foodItems: RequestBody,
                                        @Part file: MultipartBody.Part): Call<FoodDiaryUpdate>

    /**
     * Has no id query, which separates it from the edit call; the date selects the day the entry
     * is added to.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/addFoodDiaryEntry?dataFor=fd")
    fun foodDiaryAddEntry(@Path("trainer") trainer: Int,
                          @Path("client") client: Int,
                          @Query("date") date: String,
                          @Body payload: RequestBody): Call<FoodDiaryUpdate>

    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/addFoodDiaryEntry?dataFor=fd")
    fun foodDiaryAddEntryPhoto(@Path("trainer") trainer: Int,
                               @Path("client") client: Int,
                               @Query("date") date: String,
                               @Part("name") name: RequestBody,
                               @Part("description") description: RequestBody,
                               @Part("food_items") foodItems: RequestBody,
                               @Part file: MultipartBody.Part): Call<FoodDiaryUpdate>

    /**
     * These calorie-counter calls mirror the food-diary entry and feedback calls. They use the
     * same endpoints and argument lists, but send dataFor=cc instead of fd and, for entries,
     * expect a CalorieCounterUpdate reply.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/editFoodDiaryEntry?dataFor=cc")
    fun calorieCounterEditEntry(@Path("trainer") trainer: Int,
                                @Path("client") client: Int,
                                @Query("id") entryId: Int,
                                @Query("date") date: String,
                                @Body payload: RequestBody): Call<CalorieCounterUpdate>

    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/editFoodDiaryEntry?dataFor=cc")
    fun calorieCounterEditEntryPhoto(@Path("trainer") trainer: Int,
                                     @Path("client") client: Int,
                                     @Query("id") entryId: Int,
                                     @Query("date") date: String,
                                     @Part("name") name: RequestBody,
                                     @Part("description") description: RequestBody,
                                     @Part("food_items") foodItems: RequestBody,
                                     @Part file: MultipartBody.Part): Call<CalorieCounterUpdate>

    @POST("/v1/user/trainer/{trainer}/client/{client}/editFoodDiaryFeedback?dataFor=cc")
    fun calorieCounterEditFeedback(@Path("trainer") trainer: Int,
                                   @Path("client") client: Int,
                                   @Query("id") entryId: Int,
                                   @Query("date") date: String,
                                   @Query("description") text: String): Call<ResponseBody>

    @POST("/v1/user/trainer/{trainer}/client/{client}/addFoodDiaryFeedback?dataFor=cc")
    fun calorieCounterAddFeedback(@Path("trainer") trainer: Int,
                                  @Path("client") client: Int,
                                  @Query("date") date: String,
                                  @Query("description") text: String): Call<ResponseBody>

    @POST("/v1/user/trainer/{trainer}/client/{client}/addFoodDiaryEntry?dataFor=cc")
    fun calorieCounterAddEntry(@Path("trainer") trainer: Int,
                               @Path("client") client: Int,
                               @Query("date") date: String,
                               @Body payload: RequestBody): Call<CalorieCounterUpdate>

    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/addFoodDiaryEntry?dataFor=cc")
    fun calorieCounterAddEntryPhoto(@Path("trainer") trainer: Int,
                                    @Path("client") client: Int,
                                    @Query("date") date: String,
                                    @Part("name") name: RequestBody,
                                    @Part("description") description: RequestBody,
                                    @Part("food_items") foodItems: RequestBody,
                                    @Part file: MultipartBody.Part): Call<CalorieCounterUpdate>

    /**
     * All five dish add and edit calls POST to the same dishes path. An id query marks an edit,
     * remove_dish_image appears only in dishesEditDishRemovePhoto, and the Photo variants replace
     * the RequestBody body with multipart name, serving and dish_items parts plus a file.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/dishes")
    fun dishesEditDish(@Path("trainer") trainer: Int,
                                     @Path("client") client: Int,
                                     @Query("id") entryId: Int,
                                     @Body payload: RequestBody): Call<ResponseBody>

    /**
     * removePhoto is an Int, so the flag goes out in the query string as its decimal value.
     */
    @POST("/v1/user/trainer/{trainer}/client/{client}/dishes")
    fun dishesEditDishRemovePhoto(@Path("trainer") trainer: Int,
                       @Path("client") client: Int,
                       @Query("id") entryId: Int,
                       @Query("remove_dish_image") removePhoto: Int,
                       @Body payload: RequestBody): Call<ResponseBody>

    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/dishes")
    fun dishesEditDishPhoto(@Path("trainer") trainer: Int,
                                        @Path("client") client: Int,
                                        @Query("id") id: Int,
                                        @Part("name") name: RequestBody,
                                        @Part("serving") serving: RequestBody,
                                        @Part("dish_items") foodItems: RequestBody,
                                        @Part file: MultipartBody.Part): Call<ResponseBody>

    @POST("/v1/user/trainer/{trainer}/client/{client}/dishes")
    fun dishesAddDish(@Path("trainer") trainer: Int,
                                    @Path("client") client: Int,
                                    @Body payload: RequestBody): Call<ResponseBody>

    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/dishes")
    fun dishesAddDishPhoto(@Path("trainer") trainer: Int,
                                       @Path("client") client: Int,
                                       @Part("name") name: RequestBody,
                                       @Part("serving") serving: RequestBody,
                                       @Part("dish_items") foodItems: RequestBody,
                                       @Part file: MultipartBody.Part): Call<ResponseBody>

    /**
     * Shares the dishes path with the add and edit calls, but deletion puts the id in the path and
     * uses DELETE.
     */
    @DELETE("/v1/user/trainer/{trainer}/client/{client}/dishes/{id}")
    fun calorieCounterDeleteDish(@Path("trainer") trainer: Int,
                                 @Path("client") client: Int,
                                 @Path("id") entryId: Int): Call<ResponseBody>

    /**
     * Declared as Call<Any>, so the converter alone decides what object the reply becomes, and the
     * caller must cast it. The with_folders=1 flag is fixed in the template.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/coaching?with_folders=1")
    fun coachingFolders(@Path("trainer") trainer: Int,
                        @Path("client") client: Int): Call<Any>

    /**
     * coachingSearch and the four typed getters below all return List<Attachment>; the typed
     * getters differ only by their last path segment.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/coaching")
    fun coachingSearch(@Path("trainer") trainer: Int,
                       @Path("client") client: Int,
                       @Query("search") text: String): Call<List<Attachment>>

    @GET("/v1/user/trainer/{trainer}/client/{client}/coaching/videos")
    fun getCoachingVideos(@Path("trainer") trainer: Int,
                          @Path("client") client: Int): Call<List<Attachment>>

    @GET("/v1/user/trainer/{trainer}/client/{client}/coaching/pdfs")
    fun getCoachingPdfs(@Path("trainer") trainer: Int,
                        @Path("client") client: Int): Call<List<Attachment>>

    @GET("/v1/user/trainer/{trainer}/client/{client}/coaching/docs")
    fun getCoachingDocs(@Path("trainer") trainer: Int,
                        @Path("client") client: Int): Call<List<Attachment>>

    @GET("/v1/user/trainer/{trainer}/client/{client}/coaching/spreadsheets")
    fun getCoachingSpreadsheets(@Path("trainer") trainer: Int,
                                @Path("client") client: Int): Call<List<Attachment>>

    @GET("/v1/user/trainer/{trainer}/client/{client}/forms")
    fun getForms(@Path("trainer") trainer: Int,
                 @Path("client") client: Int): Call<List<AdminForm>>

    @GET("/v1/user/trainer/{trainer}/client/{client}/assessments")
    fun getAssessments(@Path("trainer") trainer: Int,
                       @Path("client") client: Int): Call<List<Assessment>>

    /**
     * Retrofit binds path values by name, not by position. test is the third argument and sheet
     * the fourth, even though sheet comes first in the URL. For example, test t1 and sheet s2 give
     * .../sheet/s2/test/t1/video.
     */
    @GET("/v1/user/trainer/{trainer}/client/{client}/assessments/sheet/{sheet}/test/{test}/video")
    fun getAssessmentsVideo(@Path("trainer") trainer: Int,
                            @Path("client") client: Int,
                            @Path("test") test: String,
                            @Path("sheet") sheet: String) : Call<AssessmentVideo>

    /**
     * The ids go in the query string as sheet_id and test_id, while the video is the multipart
     * part and carries its own field name.
     */
    @Multipart
    @POST("/v1/user/trainer/{trainer}/client/{client}/assessments/video")
    fun uploadAssessmentVideo(@Path("trainer") trainer: Int,
                              @Path("client") client: Int,
                              @Query("sheet_id") sheetId: String,
                              @Query("test_id") testId: String,
                              @Part assessment_video: MultipartBody.Part): Call<ResponseBody>

    /**
     * The FoodDiaryDrink is serialized by the converter, and the fixed header declares the body
     * JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/user/trainer/{trainer}/client/{client}/saveFoodDiaryDrinks")
    fun saveFoodDiaryDrinks(@Path("trainer") trainer: Int,
                           @Path("client") client: Int,
                           @Body data: FoodDiaryDrink): Call<ResponseBody>

    /**
     * The email goes in the query string of a POST with no body, so it is percent-encoded into the
     * URL rather than sent as a field.
     */
    @POST("/v1/user/resetPassword")
    fun resetPassword(@Query("email") email: String): Call<ResponseBody>

    /**
     * Sends email, password and bundle as form fields in the body, not in the URL. It is the only
     * method here that declares the No-Auth: true header, and nothing in this interface acts on
     * that header.
     */
    @FormUrlEncoded
    @Headers("No-Auth: true")
    @POST("/v1/user/login")
    fun login(@Field("email") email: String,
              @Field("password") password: String,
              @Field("bundle") bundle: String): Call<Token>

    /**
     * Takes no arguments and, unlike login, declares no No-Auth header; the reply is parsed into
     * the same Token type that login returns.
     */
    @POST("/v1/user/refreshJWT")
    fun jwtRefresh(): Call<Token>

    /**
     * os and token are query parameters of a POST with no body.
     */
    @POST("/v1/user/registerPushNotifications")
    fun registerNotificationToken(@Query("os") os: String,
                                  @Query("token") token: String): Call<ResponseBody>

    /**
     * Has no arguments or body; the caller gets the raw ResponseBody and must close it.
     */
    @POST("/v1/user/recordShownAppRatingPrompt")
    fun recordShownAppRatingPrompt(): Call<ResponseBody>
}
