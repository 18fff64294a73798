/*
 * Converts the device's single user profile, together with its meals, correction factors and
 * authentication entries, to and from the web API's User1 object. getUserForSync builds an
 * outgoing User1 from local storage plus the device locale and time zone. Incoming JSON is parsed
 * by getUserObjectByJson, and one of three update methods then decides, from the stored and
 * received server ids and modified times, whether to map the server fields onto the local
 * UserModel. If it does, the model is saved, the child lists are merged row by row, and the shared
 * copy in UserManager is refreshed. getUrlForGetRequest builds the GET address that such JSON
 * comes from.
 */
package com.evterio.synchronization.user;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evterio.dataaccesslayer.AuthenticationInfoMapper;
import com.evterio.dataaccesslayer.CorrectionFactorMapper;
import com.evterio.dataaccesslayer.MealMapper;
import com.evterio.enums.GenderType;
import com.evterio.enums.GlucoseUnitType;
import com.evterio.enums.WeightUnitType;
import com.evterio.helpers.classes.ISO8601DateTimeLogic;
import com.evterio.helpers.classes.LogManager;
import com.evterio.helpers.classes.TimeConverter;
import com.evterio.managers.AuthenticationInfoManager;
import com.evterio.managers.CorrectionFactorManager;
import com.evterio.managers.MealManager;
import com.evterio.managers.UserManager;
import com.evterio.ormmodels.AuthenticationInfoModel;
import com.evterio.ormmodels.CorrectionFactorModel;
import com.evterio.ormmodels.MealModel;
import com.evterio.ormmodels.UserModel;
import com.evterio.synchronization.helpers.ObjectMapperConfig;
import com.evterio.synchronization.helpers.UrlApiManager;
import com.evterio.synchronization.webapi.AuthenticationInfo1;
import com.evterio.synchronization.webapi.CorrectionFactor1;
import com.evterio.synchronization.webapi.Gender1;
import com.evterio.synchronization.webapi.Meal1;
import com.evterio.synchronization.webapi.UnitSystem1;
import com.evterio.synchronization.webapi.User1;
import com.evterio.synchronization.webapi.UserType1;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no fields, and every method creates its own managers and mappers, so an instance can be
 * made per call and shared freely.
 */
public class SyncUserLogic {

    /**
     * Reads the one stored user through UserManager.get, which must not return null, and copies it
     * field by field into a new User1. Ints stored as enum ordinals become web enums, doubles are
     * wrapped as BigDecimal, and the insulin duration is converted from hours to minutes.
     */
    public User1 getUserForSync(Context context){

        UserModel userData = new UserManager().get(context);
        User1 user = new User1();

        user.setModified(userData.getModified());
        user.setId(userData.getServerId());

        String countryCode = Locale.getDefault().getCountry();
        String languageCode = Locale.getDefault().getLanguage();

        String timeZoneId = TimeZone.getDefault().getID();
        user.setTimeZoneId(timeZoneId);

        // Language and region both carry the same combined tag: language "en" and country "US"
        // give "en-US".
        String langCodeAndRegionCode = languageCode + "-" + countryCode;
        user.setLanguageCode(langCodeAndRegionCode);
        user.setRegionCode(langCodeAndRegionCode);

        user.setShortName(userData.getShortName());
        user.setFullName(userData.getFullName());
        user.setEmail(userData.getEmail());

        String userBirthDate = userData.getDateBirth();

        // Dates that already hold a time part ("T") are sent as stored, and null or empty values
        // pass through unchanged. Only a plain date is converted to ISO 8601 first.
        if(userBirthDate != null && !userBirthDate.equalsIgnoreCase("") && !userBirthDate.contains("T")) {
            userBirthDate = new ISO8601DateTimeLogic().getISO8601ByBirthdayDate(userBirthDate);
        }
        user.setDateBirth(userBirthDate);

        //glucose
        int unitPosition = userData.getGlucoseMeasureUnit();

        // Only the MMOL_L index is sent as SI, and every other stored value, including
        // out-of-range ones, is sent as CONVENTIONAL.
        if(unitPosition == GlucoseUnitType.MMOL_L.ordinal()) {
            user.setGlucoseMeasureUnit(UnitSystem1.SI);
        }
        else {
            user.setGlucoseMeasureUnit(UnitSystem1.CONVENTIONAL);
        }

        //weight
        int weightUnit = userData.getWeightUnit();

        // As with glucose, only the GRAM index counts as SI.
        if(weightUnit == WeightUnitType.GRAM.ordinal()) {
            user.setWeightUnit(UnitSystem1.SI);
        }
        else {
            user.setWeightUnit(UnitSystem1.CONVENTIONAL);
        }

        // A stored value matching neither the MALE nor the FEMALE ordinal, including negative or
        // unknown ones, is sent as UNKNOWN.
        if(userData.getGender() == GenderType.MALE.ordinal()) {
            user.setGender(Gender1.MALE);
        }
        else if(userData.getGender() == GenderType.FEMALE.ordinal()) {
            user.setGender(Gender1.FEMALE);
        }
        else {
            user.setGender(Gender1.UNKNOWN);
        }

        int userType = userData.getUserType();

        // The stored int is compared with UserType1's own ordinals, not with a local enum. A value
        // matching none of the four leaves the user type as the new User1 holds it by default.
        if(userType == UserType1.NON_DIABETIC.ordinal()) {
            user.setUserType(UserType1.NON_DIABETIC);
        }
        else if(userType == UserType1.DIABETIC_TYPE_1.ordinal()) {
            user.setUserType(UserType1.DIABETIC_TYPE_1);
        }
        else if(userType == UserType1.DIABETIC_TYPE_2.ordinal()) {
            user.setUserType(UserType1.DIABETIC_TYPE_2);
        }
        else if(userType == UserType1.PREGNANCY_DIABETES.ordinal()) {
            user.setUserType(UserType1.PREGNANCY_DIABETES);
        }

        int min = new TimeConverter().getMinutesFromHours(userData.getInsulinDuration());

        user.setInsulinDuration(min);

        user.setTargetGlucoseLevel(BigDecimal.valueOf(userData.getTargetGlucoseLevel()));

        // The daily insulin dose is always sent as 0, and devices and authentications are sent as
        // null rather than as empty lists.
        user.setDailyInsulinDose(0);
        user.setRangeHigh(BigDecimal.valueOf(userData.getRangeHigh()));
        user.setRangeLow(BigDecimal.valueOf(userData.getRangeLow()));

        user.setDevices(null);

        //Meals
        List<MealModel> meals = getLocalMealItems(context);
        List<Meal1> userMeals = new ArrayList<>();

        // If reading meals failed, the list is null, the guard ends the loop at once and an empty
        // meal list is sent. Sort is the meal's position in the read order: the first meal read
        // gets 0, the second 1.
        for(int i = 0; meals != null && i < meals.size(); i++){
            MealModel myMeal = meals.get(i);
            Meal1 meal = new Meal1();
            meal.setName(myMeal.getTitle());
            meal.setCarbohydratesFactor(BigDecimal.valueOf(myMeal.getCarbohydratesFactor()));
            meal.setSort(i);
            userMeals.add(meal);
        }

        user.setMeals(userMeals);

        //Correction factors
        List<CorrectionFactorModel> correctionFactors = getLocalCorrectionFactorItems(context);
        List<CorrectionFactor1> userCorFactors = new ArrayList<>();

        // Only the correction value travels; a failed read again yields an empty list.
        for(int i = 0; correctionFactors != null && i < correctionFactors.size(); i++){
            CorrectionFactorModel myCorrectionFactor = correctionFactors.get(i);
            CorrectionFactor1 item = new CorrectionFactor1();
            item.setValue(BigDecimal.valueOf(myCorrectionFactor.getCorrectionValue()));
            userCorFactors.add(item);
        }

        user.setCorrectionFactors(userCorFactors);

        user.setAuthentications(null);

        return user;
    }

    /**
     * Applies the server copy without comparing ids or modified times. If the JSON cannot be
     * parsed, getUserObjectByJson throws before any local data is touched.
     */
    public void updateLocalUserDataAfterGetRequest(Context context, String userJson) {
        User1 webUser = getUserObjectByJson(userJson);
        UserModel localUser = new UserManager().get(context);

        // Cleared before mapping because mappingToLocalUserObject keeps the model's current flag,
        // so this false is what gets saved.
        localUser.setSyncRequired(false);

        mappingToLocalUserObject(webUser, localUser);
        updateLocalUser(context, localUser);
        addOtherUserData(context, webUser);

        setUserDataToStatic(localUser);

        new LogManager().write(SyncUserLogic.class.getName(), "Update local User data after GET request(PUT)");
    }

    /**
     * Chooses by server id after registration. If no id is stored locally, or it equals the
     * received id ignoring case, the server fields are mapped and saved. If it differs,
     * newUserAccountFirstRegistered runs instead. Child data is merged in all three cases.
     */
    public void updateLocalUserDataAfterRegistration(Context context, String userJson){
        User1 webUser = getUserObjectByJson(userJson);
        UserModel localUser = new UserManager().get(context);
        localUser.setSyncRequired(false);

        String localServerId = localUser.getServerId();
        String webServerId = webUser.getId();

        if(localServerId == null) {
            mappingToLocalUserObject(webUser, localUser);
            updateLocalUser(context, localUser);
            new LogManager().write(SyncUserLogic.class.getName(), "PUT: localServer = null");
        }
        else if(localServerId.equalsIgnoreCase(webServerId)){
            mappingToLocalUserObject(webUser, localUser);
            updateLocalUser(context, localUser);
            new LogManager().write(SyncUserLogic.class.getName(), "PUT: localServer = webServer");
        }
        else if(!localServerId.equalsIgnoreCase(webServerId)){
            newUserAccountFirstRegistered(context, webUser, localUser);
            new LogManager().write(SyncUserLogic.class.getName(), "Post/PUT Another first registration user account");
        }

        addOtherUserData(context, webUser);

        setUserDataToStatic(localUser);
        new LogManager().write(SyncUserLogic.class.getName(), "Update local User data after Registration");
    }

    /**
     * An empty full name marks a profile that was never filled in. Skipping it keeps UserManager's
     * shared user data from being replaced by an empty profile.
     */
    private void setUserDataToStatic(UserModel localUser){

        if(!TextUtils.isEmpty(localUser.getFullName())){
            new UserManager().setUserData(localUser);
        }
    }

    /**
     * The general merge after a GET. With no stored server id, the local profile either overrides
     * selected server fields or, if it has no full name, the server data is taken as is. With a
     * matching id, the server copy wins only when it is newer. With a different id, local
     * user-related data is deleted and replaced by the server account.
     */
    public void updateLocalUserData(Context context, String userJson) {

        User1 webUser = getUserObjectByJson(userJson);

        UserModel localUser = new UserManager().get(context);

        new LogManager().write(SyncUserLogic.class.getName(), "LocalId: " +
                String.valueOf(localUser.getUserId()) + " WebId" + webUser.getId());

        //Server user = null; local user = exist
        if(localUser.getServerId() == null &  !TextUtils.isEmpty(localUser.getFullName())) {

            //extra data, if local user don't have such data
            webUser.setShortName(localUser.getShortName());
            // Short name, full name, user type, target glucose and glucose unit come from the
            // local profile. Every other field, including the server id, still comes from the
            // server.
            webUser.setFullName(localUser.getFullName());
            // The stored ints are turned back into web enums because mappingToLocalUserObject
            // expects enums in webUser and converts them to ordinals again.
            UserType1 userType1 = getUserTypeFromIndex(localUser.getUserType());
            webUser.setUserType(userType1);
            webUser.setTargetGlucoseLevel(BigDecimal.valueOf(localUser.getTargetGlucoseLevel()));
            webUser.setGlucoseMeasureUnit(getUnitSystemByIndex(localUser.getGlucoseMeasureUnit()));

            //convert object and update local user data;
            mappingToLocalUserObject(webUser, localUser);
            updateLocalUser(context, localUser);
            addOtherUserData(context, webUser);

            new LogManager().write("GET user request", "localUser.getServerId() == null, use data from local storage");
        }

        //Server user = exist; local user = not exist
        else if(localUser.getServerId() == null &  TextUtils.isEmpty(localUser.getFullName())) {
            //convert object and update local user data;
            mappingToLocalUserObject(webUser, localUser);
            updateLocalUser(context, localUser);
            addOtherUserData(context, webUser);

            new LogManager().write("GET user request", "use data from server");
        }

        else if(localUser.getServerId() != null) {

            //the same account
            if (localUser.getServerId().equalsIgnoreCase(webUser.getId())) {
                //check modification time
                long serverItemMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(webUser.getModified());
                long localItemMilliseconds = new ISO8601DateTimeLogic().getMilisecondsByISODate(localUser.getModified());
                if (serverItemMilliseconds > localItemMilliseconds) {
                    mappingToLocalUserObject(webUser, localUser);
                    updateLocalUser(context, localUser);

                    addOtherUserData(context, webUser);
                    new LogManager().write("GET user request", "user data been changed");
                } else {
                    new LogManager().write("GET user request", "user data not been changed");
                }
            }
            //update other account data;
            else {
                new LogManager().write(SyncUserLogic.class.getName(), "Another account");

                String currentServerID = localUser.getServerId();

                //current account
                if (currentServerID.equalsIgnoreCase(webUser.getId())) {

                    //full update account without check updated datetime
                    mappingToLocalUserObject(webUser, localUser);
                    updateLocalUser(context, localUser);
                    addOtherUserData(context, webUser);
                    new LogManager().write(SyncUserLogic.class.getName(), "Current user account");
                }
                //new registered user account
                else {
                    //clear all local data and register new user
                    newUserAccountRegistered(context, webUser, localUser);
                    new LogManager().write(SyncUserLogic.class.getName(), "Another already registered user account");
                }
            }
        }

        setUserDataToStatic(localUser);

        new LogManager().write(SyncUserLogic.class.getName(), "After update local user");
    }

    /**
     * The order matters: user-related rows are deleted first, then the received server id and
     * fields are written onto the model, and only then is it saved.
     */
    private void newUserAccountRegistered(Context context, User1 webUser, UserModel localUser){

        new UserManager().deleteUserRelatedData(context);

        localUser.setServerId(webUser.getId());

        mappingToLocalUserObject(webUser, localUser);

        updateLocalUser(context, localUser);
    }

    /**
     * Differs from newUserAccountRegistered in that local rows are kept and only their server ids
     * are reset through UserManager before the received account is mapped and saved.
     */
    private void newUserAccountFirstRegistered(Context context, User1 webUser, UserModel localUser){

         new UserManager().resetServerIdFromEntities(context);

        new LogManager().write("newUserAccountFirstRegistered","RESET SERVER IDS");

        localUser.setServerId(webUser.getId());

        mappingToLocalUserObject(webUser, localUser);

        updateLocalUser(context, localUser);
    }

    /**
     * Saves only when a context is given and the model has a full name. Otherwise the mapped
     * changes stay only in the in-memory model.
     */
    private void updateLocalUser(Context context, UserModel userModel) {
        if(context != null & !TextUtils.isEmpty(userModel.getFullName())) {
            new UserManager().update(context, userModel, false);
        }
    }

    //Deserialization
    public User1 getUserObjectByJson(String json) {

        ObjectMapper objectMapper = new ObjectMapperConfig().getDeserializationMapper();
        User1 user1;

        try {
            user1 = objectMapper.readValue(json, User1.class);
        }
        catch (Exception ex){
            new LogManager().writeError(SyncUserLogic.class.getName(), ex.getMessage());
            // An empty user would be taken for another account and its data mapped over the local
            // data, so the update stops here; every caller catches and logs it.
            throw new IllegalArgumentException(ex);
        }

        return user1;
    }

    /**
     * Copies every scalar profile field from the server object onto the local model in memory
     * only; nothing is saved here. Enums become ordinals, BigDecimals become doubles and the
     * insulin duration goes from minutes back to hours. The user type, gender, both units, the
     * target glucose and both range values must be present in webItem.
     */
    private void mappingToLocalUserObject(User1 webItem, UserModel localItem) {
        localItem.setServerId(webItem.getId());
        localItem.setModified(webItem.getModified());
        localItem.setSyncRequired(localItem.isSyncRequired());

        // The UserType1 ordinal is stored, which is the same numbering getUserForSync compares
        // against when sending.
        localItem.setUserType(webItem.getUserType().ordinal());

        localItem.setShortName(webItem.getShortName());
        localItem.setFullName(webItem.getFullName());
        localItem.setEmail(webItem.getEmail());

        localItem.setDateBirth(webItem.getDateBirth());

        localItem.setGender(webItem.getGender().ordinal());

        int hours = new TimeConverter().getHoursFromMin(webItem.getInsulinDuration());
        localItem.setInsulinDuration(hours);
        localItem.setTargetGlucoseLevel(webItem.getTargetGlucoseLevel().doubleValue());

        localItem.setGlucoseMeasureUnit(webItem.getGlucoseMeasureUnit().ordinal());

        localItem.setWeightUnit(webItem.getWeightUnit().ordinal());
        localItem.setRangeHigh(webItem.getRangeHigh().doubleValue());
        localItem.setRangeLow(webItem.getRangeLow().doubleValue());

    }

    /**
     * Meals, then correction factors, then authentication entries. Each merge catches and logs its
     * own SQLException, so a database error in one does not stop the others.
     */
    private void addOtherUserData(Context context, User1 webItem){
        addOrUpdateLocalMeals(context, webItem);
        addOrUpdateLocalCorrectionFactor(context, webItem);
        addOrUpdateAuthenticationInfo(context, webItem);
    }

    /**
     * Matches entries by provider key. Local entries are sorted by key before each key lookup. A
     * received entry whose key exists locally updates that row, and one whose key does not is
     * inserted. Local entries the server no longer lists are kept. When nothing is stored locally,
     * or the read returned null, all received entries are added in one call.
     */
    private void addOrUpdateAuthenticationInfo(Context context, User1 webUser){
        List<AuthenticationInfoModel> localAuthentications = new AuthenticationInfoManager().getAll(context);
        List<AuthenticationInfoModel> webAuthentications = authenticationMapper(webUser);

        if(localAuthentications != null && localAuthentications.size() > 0){
            new AuthenticationInfoManager().sortItemsAscByKey(localAuthentications);
            for(int i = 0; i < webAuthentications.size(); i++){
                AuthenticationInfoModel item = webAuthentications.get(i);
                int itemIndex = new AuthenticationInfoManager().getItemIndex(item.getKey(), localAuthentications);

                if(itemIndex == -1){
                    //add new item
                    new AuthenticationInfoManager().add(context, item, false);
                }
                else if(itemIndex >= 0){
                    //update existing item
                    int itemId = localAuthentications.get(itemIndex).getAuthenticationInfoId();
                    item.setAuthenticationInfoId(itemId);
                    try {
                        new AuthenticationInfoMapper(context).update(item);
                    } catch (SQLException ex) {
                        new LogManager().writeError(SyncUserLogic.class.getName(), ex.getMessage());
                    }
                }
            }
        }
        //if authentication list is empty
        else{
            new AuthenticationInfoManager().addItems(context, webAuthentications);
        }

    }

    /**
     * Same merge pattern as authentication, matched by meal title. Example: local "Breakfast" with
     * id 7 and received "Breakfast" gives the received item id 7 and updates its carbohydrate
     * factor, while a received "Snack" with no local match is inserted.
     */
    private void addOrUpdateLocalMeals(Context c, User1 webItem) {

        List<MealModel> webMeals = getWebMealItems(webItem);
        List<MealModel> localMeals = getLocalMealItems(c);

        if(localMeals != null && localMeals.size() > 0){

            new MealManager().sortItemsAscByTitle(localMeals);

            for(int i = 0; i < webMeals.size(); i++){
                   MealModel serverItem = webMeals.get(i);
                   int itemIndex = new MealManager().getItemIndex(serverItem.getTitle(), localMeals);
                   if(itemIndex == -1){
                       //add new item
                       try {
                           new MealMapper(c).addMeal(serverItem);
                       } catch (SQLException e) {
                           // A failed insert here is printed to the stack trace, not written
                           // through LogManager as in the other branches.
                           e.printStackTrace();
                       }
                   }
                   else if(itemIndex >= 0){
                       //update existing item
                       int itemId = localMeals.get(itemIndex).getMealId();
                       serverItem.setMealId(itemId);
                       try {
                           new MealMapper(c).updateMealByID(serverItem);
                       } catch (SQLException e) {
                           new LogManager().writeError(SyncUserLogic.class.getName(), e.getMessage());
                       }
                   }
            }
        }
        //if meal list is empty
        else{
            try {
                new MealMapper(c).addMealItems(webMeals);
            } catch (SQLException ex) {
                new LogManager().writeError(SyncUserLogic.class.getName(), ex.getMessage());
            }
        }
    }

    /**
     * Returns null when the query throws, and callers treat null the same as an empty list.
     */
    private List<MealModel> getLocalMealItems(Context c) {

        List<MealModel> localMeals = null;
        try {
            localMeals = new MealMapper(c).getAllMeals();
        } catch (SQLException e) {
            new LogManager().writeError(SyncUserLogic.class.getName(), e.getMessage());
        }
        return localMeals;
    }

    /**
     * Only title and carbohydrate factor are copied; the received sort position is dropped.
     * webItem must carry a non-null meal list.
     */
    private List<MealModel> getWebMealItems(User1 webItem) {
        List<MealModel> webMeals = new ArrayList<>();

        List<Meal1> webItemMeals = webItem.getMeals();
        for(int i = 0; i < webItemMeals.size(); i++){
            Meal1 myMeal = webItemMeals.get(i);
            MealModel meal = new MealModel();
            meal.setTitle(myMeal.getName());
            meal.setCarbohydratesFactor(myMeal.getCarbohydratesFactor().doubleValue());
            webMeals.add(meal);
        }
        return webMeals;
    }

    //AuthenticationInfo Mapping
    private List<AuthenticationInfoModel> authenticationMapper(User1 webItem) {

        List<AuthenticationInfoModel> localItems = new ArrayList<>();

        List<AuthenticationInfo1> webItems = webItem.getAuthentications();

        for(int i = 0; i < webItems.size(); i++){
            AuthenticationInfo1 item = webItems.get(i);
            AuthenticationInfoModel authenticationInfo = new AuthenticationInfoModel();
            authenticationInfo.setKey(item.getProviderKey());
            authenticationInfo.setName(item.getProviderName());
            localItems.add(authenticationInfo);
        }

        return localItems;
    }

    /**
     * Correction factors are matched by their value itself, so a match means an equal value
     * already exists and the update rewrites that value under the existing id. Example: local 30
     * and 40, received 40 and 50 leaves 40 updated in place, inserts 50 and keeps 30.
     */
    private void addOrUpdateLocalCorrectionFactor(Context c, User1 webItem) {

        List<CorrectionFactorModel> webCorrectionFactorItems = getWebCorrectionFactorItems(webItem);
        List<CorrectionFactorModel> localCorrectionFactorItems = getLocalCorrectionFactorItems(c);

        if(localCorrectionFactorItems != null && localCorrectionFactorItems.size() > 0){

            new CorrectionFactorManager().sortItemsAscByValue(localCorrectionFactorItems);
            //webItems
            List<CorrectionFactorModel> serverItems = webCorrectionFactorItems;
            for(int i = 0; i < serverItems.size(); i++){
                CorrectionFactorModel serverItem = serverItems.get(i);
                int itemIndex = new CorrectionFactorManager().
                        getItemIndex(serverItem.getCorrectionValue(), localCorrectionFactorItems);
                if(itemIndex == -1){
                    //add new item
                    try {
                        new CorrectionFactorMapper(c).addCorFactor(serverItem);
                    } catch (SQLException e) {
                        new LogManager().writeError(SyncUserLogic.class.getName(), e.getMessage());
                    }
                }
                else if(itemIndex >= 0){
                    //update existing item
                    int itemId = localCorrectionFactorItems.get(itemIndex).getCorrectionFactorId();
                    serverItem.setCorrectionFactorId(itemId);
                    try {
                        new CorrectionFactorMapper(c).updateCorFactorByID(serverItem);
                    } catch (SQLException e) {
                        new LogManager().writeError(SyncUserLogic.class.getName(), e.getMessage());
                    }
                }
            }
        }
        //if correction factor list is empty
        else{
            try {
                new CorrectionFactorMapper(c).addCorrectionFactorItems(webCorrectionFactorItems);
            } catch (SQLException e) {
                new LogManager().writeError(SyncUserLogic.class.getName(), e.getMessage());
            }
        }
    }

    private List<CorrectionFactorModel> getLocalCorrectionFactorItems(Context c) {

        List<CorrectionFactorModel> localMeals = null;
        try {
            localMeals = new CorrectionFactorMapper(c).getAllCorrFactors();
        } catch (SQLException e) {
            new LogManager().writeError(SyncUserLogic.class.getName(), e.getMessage());
        }

        // Logs 0 when the read failed and the list is null.
        new LogManager().write(SyncUserLogic.class.getName(), "NumOfCorrFactors: " + String.valueOf(localMeals == null ? 0 : localMeals.size()));

        return localMeals;
    }

    /**
     * Only the value is copied, and webItem must carry a non-null correction factor list.
     */
    private List<CorrectionFactorModel> getWebCorrectionFactorItems(User1 webItem) {
        List<CorrectionFactorModel> webCorrectionItems = new ArrayList<>();

        List<CorrectionFactor1> webItemMeals = webItem.getCorrectionFactors();
        for(int i = 0; i < webItemMeals.size(); i++){
            CorrectionFactor1 item = webItemMeals.get(i);
            CorrectionFactorModel meal = new CorrectionFactorModel();
            meal.setCorrectionValue(item.getValue().doubleValue());
            webCorrectionItems.add(meal);
        }
        return webCorrectionItems;
    }

    //mapping userType index to item
    private UserType1 getUserTypeFromIndex(int userType){

        UserType1 userType1 = UserType1.NON_DIABETIC;
        switch (userType){
            case 1:
                userType1 = UserType1.DIABETIC_TYPE_1;
                break;
            case 2:
                userType1 = UserType1.DIABETIC_TYPE_2;
                break;
            case 3:
                userType1 = UserType1.PREGNANCY_DIABETES;
                break;
            default:
                break;
        }

        return userType1;
    }

    //mapping systemType index to item
    public UnitSystem1 getUnitSystemByIndex(int index){

        UnitSystem1 unitSystem1 = UnitSystem1.SI;

        if(index == 1) {
            unitSystem1 = UnitSystem1.CONVENTIONAL;
        }

        return unitSystem1;
    }

    /**
     * The stored last timestamp is appended verbatim as a query parameter, giving for example the
     * users URL followed by "?timestamp=" and that value. When no timestamp is stored, the bare
     * URL is returned.
     */
    public String getUrlForGetRequest(Context context){
        //1. getUserUrl
        String url = new UrlApiManager(context).getUsers();

        //2. Add timeStamp
        String lastGetTimeStamp = new UserManager().getLastTimeStamp(context);

        if(lastGetTimeStamp != null){
            url += "?timestamp=" + lastGetTimeStamp;
        }

        return url;
    }
}
