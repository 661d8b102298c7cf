package com.lantenix.smartmeet.JsonParsing;

import android.content.Context;

import com.lantenix.smartmeet.Utils.Logger;
import com.lantenix.smartmeet.meetdoc.AddWishList;
import com.lantenix.smartmeet.meetdoc.WishFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Function;

/**
 * Turns the server's JSON responses into the HashMaps / ArrayLists the screens read.
 *
 * Conventions shared by every parser:
 * - Fields are read with DefensiveClass.optString, so a missing or null field becomes "" (a few
 *   counters the screens parse as numbers become "0" instead). Nested arrays or objects that a
 *   screen parses itself are handed over as their JSON text.
 * - A response whose "status" is present and is not "true" gives an empty result (except
 *   getMyListingResponse, whose callers read the failure status and message).
 * - Malformed JSON is logged and gives an empty result; nothing here throws.
 * - Data is read from the "result" member: an object for single records, an array for lists.
 *   Where a response carries several lists (home, listdetail, profile), each list is a named array
 *   inside the "result" object (or at the top level).
 */
public class ApiParsing {

    private static final String TAG = "ApiParsing";

    /** Keys of one listing card (search results, home sections, similar and host listings). */
    private static final String[] LISTING_KEYS = {
            "list_id", "list_name", "host_id", "liked", "image_url", "currency", "price",
            "duration_type", "room_type", "property_type", "beds", "total_review", "average_rating",
            "lat", "lon"};

    /** Keys of the listing details page (api/listdetail). */
    private static final String[] PLACE_DETAIL_KEYS = {
            "list_id", "list_name", "host_id", "host_name", "host_image", "block", "liked", "report_id",
            "accommodates", "bedrooms", "beds", "bathrooms", "room_type", "property_type", "currency",
            "price", "duration_type", "description", "cancellation_type", "cancellation_policy",
            "home_rules", "instant_book", "minimum_stay", "maximum_stay", "start_date", "end_date",
            "night_availabletime", "hours_availabletime", "lat", "lon", "address", "product_url",
            "video_url", "total_review", "average_rating", "reviewer_id", "reviewer_name",
            "reviewer_image", "review_date", "user_review", "similar_listing", "amenities",
            "safety_features", "booked_dates", Constants.TAG_CALENDER, "availability", "list_photos"};

    /** Keys of one of the host's own listings (api/mylistings rows, api/createlisting result). */
    private static final String[] MY_LISTING_KEYS = {
            "list_id", "list_name", "status", "city", "room_name", "room_id", "property_id",
            "property_name", "image_org", "image_count", "photos", "video_url", "description",
            "address", "street_address", "apt_address", "state", "zipcode", "country_id",
            "country_name", "country_code", "timezone", "timezone_id", "lat", "lon", "accommodates",
            "bedrooms", "beds", "bathrooms", "duration_type", "currency_id", "currency_code",
            "currency_symbol", "price", "hour_price", "weekend_fee", "security_deposit",
            "cleaning_fee", "service_fee", "instant_book", "home_rules", "availability",
            "start_date", "end_date", "minimum_stay", "maximum_stay", "night_availabletime",
            "hours_availabletime", "cancellation_type"};

    /** Keys of a profile (api/profile result). */
    private static final String[] PROFILE_KEYS = {
            "full_name", "last_name", "about_me", "school", "work", "location", "member_from",
            "phone_verified", "email_verified", "report_id", "user_image", "total_review",
            "reviewer_name", "review_date", "user_review", "average_rating", "reviewer_image",
            "gender", "date_of_birth", Constants.TAG_EMAIL, "phone", "timezone", "country_id",
            "address_one", "address_two", "city", "state", "zipcode"};

    /** Keys of a listing reservation / inquiry (api/getbookingdetails result, ProceedToPay). */
    private static final String[] BOOKING_DETAIL_KEYS = {
            "status", "date", "host_id", "host_name", "host_image", "guest_id", "guest_name",
            "guest_image", "list_id", "list_name", "block", "cancel_status", "accept_status",
            "order_id", "currency", "grand_total", "start_date", "end_date", "guest_count",
            "total_days", "duration_type", "normal_count", "normal_price", "weekend_count",
            "weekend_price", "special_count", "special_price", "average_price", "cleaning_fee",
            "security_deposit", "service_fee", "site_fee", "occupancy_tax", "stay_fee",
            "commission_fee", "return_amount", "cancellation_type", "cancellation_policy",
            Constants.TAG_STRIPE_PUBLISHKEY};

    /** Keys of one inbox conversation (api/getmessages rows, drawn by MessageAdapter). */
    private static final String[] MESSAGE_KEYS = {
            "chat_id", "user_id", "user_name", "first_name", "last_name", "user_image", "user_type",
            "last_message", "message", "chat_time", "read", "unread_count", "booking_id", "list_id",
            "list_name", "status"};

    /** Keys of one transaction (api/transactionhistory rows, drawn by TransactionAdapter). */
    private static final String[] TRANSACTION_KEYS = {
            "order_id", "booking_id", "ordered_date", "date", "doctor_name", "list_name", "user_name",
            "currency", "currency_code", "currency_symbol", "grand_total", "status", "payout_status",
            "transaction_id"};

    /** Keys of one user notification (api/getnotifications rows); date and time are separate. */
    private static final String[] NOTIFICATION_KEYS = {
            "type", "user_name", "user_image", "user_id", "list_id", "list_name", "message",
            "notifymessage", "block", "booking_id", "doctor_id", "doctor_name", "iscancel"};

    private final Context context;

    /** Count of the last getListings response ("result_count"), read by getResultCount. */
    private String resultCount = "0";

    public ApiParsing(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------------ listings

    /**
     * Listing cards of a response. type chooses the array:
     * "search" -> "result" (array; api/search, api/getwishlistlisting),
     * "similar" -> "similar_listing" (api/listdetail), "host" -> "host_listing" (api/profile),
     * "featured" -> "featured_listing", "recent" -> "recently_added", "view" -> "recent_view",
     * "traverse" -> "popular_listing" (api/home); each looked up inside the "result" object, then
     * at the top level. When neither holds it and "result" is itself an array (api/typesearch),
     * that array is used. Also remembers the top-level "result_count" for getResultCount.
     */
    public ArrayList<HashMap<String, String>> getListings(String resp, String type) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Reset before parsing, so a failed or malformed response leaves getResultCount at "0"
        // rather than the previous call's count.
        resultCount = "0";
        JSONObject root = parse(resp);
        if (root == null || !isSuccess(root)) {
            return list;
        }
        // The top-level count wins; the copy inside the "result" object is read only when the top
        // level has none.
        String count = DefensiveClass.optString(root, Constants.TAG_RESULT_COUNT);
        if (count.equals("")) {
            count = DefensiveClass.optString(root.optJSONObject(Constants.TAG_RESULT), Constants.TAG_RESULT_COUNT);
        }
        // An empty count keeps the "0" default, so getResultCount never returns "".
        if (!count.equals("")) {
            resultCount = count;
        }

        String key = listingKey(type);
        // "search" and unknown types skip the named lookup and read the "result" array directly.
        // For "featured" the lookup order is result.featured_listing, then featured_listing, then
        // the "result" array itself.
        JSONArray array = key == null ? null : findArray(root, key);
        if (array == null) {
            array = root.optJSONArray(Constants.TAG_RESULT);
        }
        // Items that are not objects are skipped, so row positions can differ from array
        // positions.
        return rows(array, this::listingRow);
    }

    /** Total number of results of the last getListings call ("0" when the server sent none). */
    public String getResultCount() {
        return resultCount;
    }

    /**
     * The recent searches saved on the device (a JSON array of search maps, not a server
     * response). Every key of each entry is kept as it was saved, so an entry equals (HashMap
     * equality) the search map it was saved from.
     */
    public ArrayList<HashMap<String, String>> getRecentSearch(String jsonArrayText) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        if (jsonArrayText == null) {
            return list;
        }
        try {
            // keepOthers with no keys copies every field of each entry, which is what keeps an
            // entry equal to the map it was saved from.
            list.addAll(rows(new JSONArray(jsonArrayText), true));
        } catch (JSONException e) {
            Logger.e(TAG, "getRecentSearch: " + e.getMessage());
            list.clear();
        }
        return list;
    }

    /**
     * Home banner: "result"."banner" object -> banner_name, banner_des, banner_image, height,
     * width. Empty when the response has no banner.
     */
    public HashMap<String, String> getBanner(String resp) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject root = parse(resp);
        if (root == null || !isSuccess(root)) {
            return map;
        }
        // The banner is looked up inside the "result" object first, then at the top level.
        JSONObject banner = findObject(root, Constants.TAG_BANNER);
        if (banner == null) {
            return map;
        }
        putAll(map, banner, Constants.TAG_BANNER_NAME, Constants.TAG_BANNER_DES, Constants.TAG_BANNER_IMAGE);
        // height and width become "0" when missing, since the screen reads them as numbers.
        map.put(Constants.TAG_HEIGHT, optNumber(banner, Constants.TAG_HEIGHT));
        map.put(Constants.TAG_WIDTH, optNumber(banner, Constants.TAG_WIDTH));
        return map;
    }

    /** Home popular destinations: "result"."popular_destination" -> country_id, country_name, image. */
    public ArrayList<HashMap<String, String>> getPopularDestination(String resp) {
        // findArrayOf gives null on failure, and rows of null is an empty list.
        return rows(findArrayOf(resp, Constants.TAG_POPULAR_DESTINATION), false,
                Constants.TAG_COUNTRY_ID, Constants.TAG_COUNTRY_NAME, Constants.TAG_IMAGE);
    }

    /**
     * Listing details (api/listdetail): the "result" object. Arrays (amenities, safety_features,
     * booked_dates, calendar, availability, list_photos, similar_listing) are given as JSON text.
     */
    public HashMap<String, String> getPlaceDetail(String resp) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject root = parse(resp);
        if (root == null || !isSuccess(root)) {
            return map;
        }
        // Falls back to the whole response when there is no "result" object, so a flat reply still
        // parses.
        JSONObject result = resultObject(root);
        putAll(map, result, PLACE_DETAIL_KEYS);
        // These two are also in PLACE_DETAIL_KEYS; they are put again so a missing value becomes
        // "0" instead of "".
        map.put(Constants.TAG_TOTAL_REVIEW, optNumber(result, Constants.TAG_TOTAL_REVIEW));
        map.put(Constants.TAG_AVERAGE_RATING, optNumber(result, Constants.TAG_AVERAGE_RATING));
        return map;
    }

    // ------------------------------------------------------------------ wishlists

    /**
     * Wishlists (api/getwishlists): "result" array -> wish_id, wish_name, listing_count, image,
     * default, already_added. The names also refill the name list of the calling screen
     * (type "wishlist" -> WishFragment.wishNameAry, "addwish" -> AddWishList.wishNameArray), kept
     * in the same order as the rows.
     */
    public ArrayList<HashMap<String, String>> getWishlist(String type, String resp) {
        // The name lists belong to the screens; this method only refills them. Any other type
        // leaves both lists untouched.
        ArrayList<String> names = null;
        if ("wishlist".equalsIgnoreCase(type)) {
            names = WishFragment.wishNameAry;
        } else if ("addwish".equalsIgnoreCase(type)) {
            names = AddWishList.wishNameArray;
        }
        if (names != null) {
            // Cleared before the response is checked, so a failed or malformed reply also leaves
            // the screen's name list empty.
            names.clear();
        }
        ArrayList<HashMap<String, String>> list = rows(findArrayOf(resp, Constants.TAG_RESULT), false,
                Constants.TAG_WISH_ID, Constants.TAG_WISH_NAME, Constants.TAG_LISTING_COUNT,
                Constants.TAG_IMAGE, Constants.TAG_DEFAULT_TYPE, Constants.TAG_ALREADY_ADDED);
        for (HashMap<String, String> row : list) {
            // listing_count is parsed as a number (AddWishList adds or removes one).
            if (row.get(Constants.TAG_LISTING_COUNT).equals("")) {
                row.put(Constants.TAG_LISTING_COUNT, "0");
            }
            if (names != null) {
                names.add(row.get(Constants.TAG_WISH_NAME));
            }
        }
        return list;
    }

    /** A new wishlist (api/createwishlist): "result" object -> wish_id, wish_name, listing_count. */
    public HashMap<String, String> createWishlist(String resp) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject root = parse(resp);
        if (root == null || !isSuccess(root)) {
            return map;
        }
        JSONObject result = resultObject(root);
        putAll(map, result, Constants.TAG_WISH_ID, Constants.TAG_WISH_NAME);
        // listing_count is "0" when missing, matching what getWishlist gives for the same field.
        map.put(Constants.TAG_LISTING_COUNT, optNumber(result, Constants.TAG_LISTING_COUNT));
        return map;
    }

    // ------------------------------------------------------------------ messages, host listings, payments

    /** Inbox conversations (api/getmessages): "result" array, see MESSAGE_KEYS (other fields kept). */
    public ArrayList<HashMap<String, String>> getMessages(String resp) {
        return rows(findArrayOf(resp, Constants.TAG_RESULT), true, MESSAGE_KEYS);
    }

    /** The host's listings (api/mylistings): "result" array, see MY_LISTING_KEYS (other fields kept). */
    public ArrayList<HashMap<String, String>> getMyListing(String resp) {
        // keepOthers keeps fields beyond MY_LISTING_KEYS; fixListingCounts then fills image_count
        // and photos.
        ArrayList<HashMap<String, String>> list = rows(findArrayOf(resp, Constants.TAG_RESULT), true, MY_LISTING_KEYS);
        for (HashMap<String, String> row : list) {
            fixListingCounts(row);
        }
        return list;
    }

    /**
     * Reply to api/createlisting: the listing of the "result" object (MY_LISTING_KEYS, other
     * fields kept) plus the top-level status, message and account_status, which overwrite the
     * listing's own "status". Unlike the other parsers a "false" status still gives a map, so the
     * caller can show the message and act on account_status.
     */
    public HashMap<String, String> getMyListingResponse(String resp) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject root = parse(resp);
        if (root == null) {
            return map;
        }
        // No isSuccess check here: a "false" reply still has to yield its status and message.
        JSONObject result = root.optJSONObject(Constants.TAG_RESULT);
        if (result != null) {
            // Fields are copied first so that putMissing adds only the MY_LISTING_KEYS the listing
            // lacks and never overwrites a sent value.
            copyFields(map, result);
            putMissing(map, result, MY_LISTING_KEYS);
            fixListingCounts(map);
        } else {
            // With no "result" object every MY_LISTING_KEYS key is still put, so callers can read
            // any of them.
            putMissing(map, null, MY_LISTING_KEYS);
            fixListingCounts(map);
        }
        // Put after the listing fields on purpose: the top-level status and message replace the
        // listing's own "status".
        map.put(Constants.TAG_STATUS, DefensiveClass.optString(root, Constants.TAG_STATUS));
        map.put(Constants.TAG_MESSAGE, DefensiveClass.optString(root, Constants.TAG_MESSAGE));
        // The top-level account_status wins; the one inside "result" is read only when the top
        // level has none.
        String accountStatus = DefensiveClass.optString(root, Constants.TAG_ACCOUNT_STATUS);
        if (accountStatus.equals("")) {
            accountStatus = DefensiveClass.optString(result, Constants.TAG_ACCOUNT_STATUS);
        }
        map.put(Constants.TAG_ACCOUNT_STATUS, accountStatus);
        return map;
    }

    /** Transaction history (api/transactionhistory): "result" array, see TRANSACTION_KEYS (other fields kept). */
    public ArrayList<HashMap<String, String>> getTransactions(String resp) {
        return rows(findArrayOf(resp, Constants.TAG_RESULT), true, TRANSACTION_KEYS);
    }

    // ------------------------------------------------------------------ admin data, notifications, help, settings

    /** Site texts and support contact (api/admindata): "result" object -> main_content, sub_content, address, phone, email. */
    public HashMap<String, String> getadmindata(String resp) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject root = parse(resp);
        if (root == null || !isSuccess(root)) {
            return map;
        }
        putAll(map, resultObject(root), Constants.TAG_MAIN_CONTENT, Constants.TAG_SUB_CONTENT,
                Constants.TAG_ADDRESS, Constants.TAG_PHONE, Constants.TAG_EMAIL);
        return map;
    }

    /**
     * Messages from the admin (api/getadminmessages): "result" array -> admin_image, message, date,
     * time. date and time are left out of a row when the server sends none, because the screen
     * only parses them when both are there.
     */
    public ArrayList<HashMap<String, String>> getadminnotification(String resp) {
        // Only admin_image and message are always in a row; date and time are there only when
        // sent.
        return rows(findArrayOf(resp, Constants.TAG_RESULT), item -> {
            HashMap<String, String> map = new HashMap<>();
            putAll(map, item, Constants.TAG_ADMIN_IMAGE, Constants.TAG_MESSAGE);
            putDateTime(map, item);
            return map;
        });
    }

    /**
     * The user's notifications (api/getnotifications): "result" array, see NOTIFICATION_KEYS, plus
     * date and time (left out when not sent). Other fields are kept, since booking rows are handed
     * whole to BookingDetails.
     */
    public ArrayList<HashMap<String, String>> getnotification(String resp) {
        return rows(findArrayOf(resp, Constants.TAG_RESULT), item -> {
            HashMap<String, String> map = new HashMap<>();
            // Every field is copied, since booking rows are passed on whole.
            copyFields(map, item);
            // date and time are dropped from the copy so putDateTime alone decides them; otherwise
            // a date sent empty would remain as "".
            map.remove(Constants.TAG_DATE);
            map.remove(Constants.TAG_TIME);
            // Runs after the copy, so sent values are kept and only absent NOTIFICATION_KEYS are
            // filled in.
            putMissing(map, item, NOTIFICATION_KEYS);
            putDateTime(map, item);
            return map;
        });
    }

    /** A listing reservation or inquiry (api/getbookingdetails from ProceedToPay): the "result" object, see BOOKING_DETAIL_KEYS. */
    public HashMap<String, String> getbookingdetails(String resp) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject root = parse(resp);
        if (root == null || !isSuccess(root)) {
            return map;
        }
        // The map's "status" is the reservation's own status, so only the result object is read.
        JSONObject result = root.optJSONObject(Constants.TAG_RESULT);
        // Unlike resultObject there is no fallback to the response itself, which would pick up the
        // top-level status.
        if (result == null) {
            return map;
        }
        putAll(map, result, BOOKING_DETAIL_KEYS);
        return map;
    }

    /** Help topics (api/help): "result" array -> title, main_content, sub_content. */
    public ArrayList<HashMap<String, String>> gethelp(String resp) {
        return rows(findArrayOf(resp, Constants.TAG_RESULT), false,
                Constants.TAG_HELP_ID, Constants.TAG_TITLE, Constants.TAG_MAIN_CONTENT, Constants.TAG_SUB_CONTENT);
    }

    /**
     * Notification settings (api/getsettings): "result" object -> push_notification,
     * notification_messages, notification_reservation, email_reservation ("enable" = on).
     */
    public HashMap<String, String> getsettings(String resp) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject root = parse(resp);
        if (root == null || !isSuccess(root)) {
            return map;
        }
        putAll(map, resultObject(root), Constants.TAG_PUSH_NOTIFICATION, Constants.TAG_NOTIFICATION_MESSAGES,
                Constants.TAG_NOTIFICATION_RESERVATION, Constants.TAG_EMAIL_RESERVATION);
        return map;
    }

    /**
     * Consultation slots from the calendar settings' "slots" value (a JSON array text of
     * {slot_fromtime, slot_totime, type}) -> rows from_time, end_time, type.
     */
    public ArrayList<HashMap<String, String>> getSlotList(String slotsText) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Null or blank text gives an empty list without logging.
        if (slotsText == null || slotsText.trim().equals("")) {
            return list;
        }
        try {
            // slot_fromtime and slot_totime are renamed to from_time and end_time; items that are
            // not objects are skipped.
            list.addAll(rows(new JSONArray(slotsText), item -> {
                HashMap<String, String> map = new HashMap<>();
                map.put("from_time", DefensiveClass.optString(item, "slot_fromtime"));
                map.put("end_time", DefensiveClass.optString(item, "slot_totime"));
                map.put(Constants.TAG_TYPE, DefensiveClass.optString(item, Constants.TAG_TYPE));
                return map;
            }));
        } catch (JSONException e) {
            Logger.e(TAG, "getSlotList: " + e.getMessage());
            list.clear();
        }
        return list;
    }

    // ------------------------------------------------------------------ inner parsers

    /**
     * Reference data of api/adminlistingproperties. Every member is at the top level of the
     * response.
     */
    public class getAdminListing {

        /** Maximum counters -> accommodates, bedrooms, beds, bathrooms. */
        public HashMap<String, String> getDatas(String resp) {
            // getAdminListing is an inner (non-static) class, so it can only be created through an
            // ApiParsing instance.
            HashMap<String, String> map = new HashMap<>();
            JSONObject root = parse(resp);
            if (root == null || !isSuccess(root)) {
                return map;
            }
            // These counters are read from the top level only, with no "result" lookup.
            putAll(map, root, Constants.TAG_ACCOMMODATES, Constants.TAG_BEDROOMS, Constants.TAG_BEDS, Constants.TAG_BATHROOMS);
            return map;
        }

        /**
         * Rows id, name of the top-level array named key: room_type, home_type, country,
         * common_amenities, additional_amenities, safety_features, safety_checklist, language
         * (for "language" the array "languages" is used when "language" is absent).
         */
        public ArrayList<HashMap<String, String>> getProperty(String resp, String key) {
            JSONObject root = parse(resp);
            // A null key gives an empty list rather than a lookup.
            if (root == null || !isSuccess(root) || key == null) {
                return new ArrayList<>();
            }
            JSONArray array = root.optJSONArray(key);
            // The "languages" fallback applies to the language key only; any other missing array
            // gives an empty list.
            if (array == null && key.equals(Constants.TAG_LANGUAGE)) {
                array = root.optJSONArray(Constants.TAG_LANGUAGES);
            }
            return rows(array, false, Constants.TAG_ID, Constants.TAG_NAME);
        }

        /** Time zones: "timezone" array -> id, zone. */
        public ArrayList<HashMap<String, String>> getTimeZone(String resp) {
            JSONObject root = parse(resp);
            if (root == null || !isSuccess(root)) {
                return new ArrayList<>();
            }
            return rows(root.optJSONArray(Constants.TAG_TIMEZONE), false, Constants.TAG_ID, Constants.TAG_ZONE);
        }

        /** Currencies: "currency" array -> id, code, symbol. */
        public ArrayList<HashMap<String, String>> getCurrency(String resp) {
            JSONObject root = parse(resp);
            if (root == null || !isSuccess(root)) {
                return new ArrayList<>();
            }
            return rows(root.optJSONArray(Constants.TAG_CURRENCY), false, Constants.TAG_ID, Constants.TAG_CODE, Constants.TAG_SYMBOL);
        }

        /** Cancellation policies: "cancellation_policy" array -> id, name, description. */
        public ArrayList<HashMap<String, String>> getCancellation(String resp) {
            JSONObject root = parse(resp);
            if (root == null || !isSuccess(root)) {
                return new ArrayList<>();
            }
            return rows(root.optJSONArray(Constants.TAG_CANCELLATION_POLICY), false, Constants.TAG_ID, Constants.TAG_NAME, Constants.TAG_DESCRIPTION);
        }
    }

    /** A user's profile (api/profile), read from the "result" object. */
    public class getProfiledata {

        /**
         * Profile fields, see PROFILE_KEYS, plus "id" = the profile's time zone id (field
         * "timezone_id", or "id" when that is absent).
         */
        public HashMap<String, String> getprofile(String resp) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject root = parse(resp);
            if (root == null || !isSuccess(root)) {
                return map;
            }
            JSONObject result = resultObject(root);
            putAll(map, result, PROFILE_KEYS);
            map.put(Constants.TAG_TOTAL_REVIEW, optNumber(result, Constants.TAG_TOTAL_REVIEW));
            map.put(Constants.TAG_AVERAGE_RATING, optNumber(result, Constants.TAG_AVERAGE_RATING));
            // "id" holds the time zone id. {"timezone_id":"12","id":"5"} gives id "12"; with only
            // {"id":"5"} it gives "5".
            String zoneId = DefensiveClass.optString(result, Constants.TAG_TIME_ZONE_ID);
            if (zoneId.equals("")) {
                zoneId = DefensiveClass.optString(result, Constants.TAG_ID);
            }
            map.put(Constants.TAG_ID, zoneId);
            return map;
        }

        /** Names of the profile's languages: "result"."languages" [{name}] (plain strings accepted too). */
        public ArrayList<String> getLanguage(String resp) {
            ArrayList<String> list = new ArrayList<>();
            JSONObject root = parse(resp);
            if (root == null || !isSuccess(root)) {
                return list;
            }
            // Looked up inside the "result" object first, then at the top level.
            JSONArray array = findArray(root, Constants.TAG_LANGUAGES);
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Object items give their "name"; other items are read as text. Empty names are
                // dropped, so the list may be shorter than the array.
                String name = item != null ? DefensiveClass.optString(item, Constants.TAG_NAME) : array.optString(i, "");
                if (!name.equals("")) {
                    list.add(name);
                }
            }
            return list;
        }

        /** Emergency contact: "result"."emergency_contact" -> name, email, phone, relationship. */
        public HashMap<String, String> getemergency(String resp) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject root = parse(resp);
            if (root == null || !isSuccess(root)) {
                return map;
            }
            // The contact object is looked up inside "result" first, then at the top level.
            putAll(map, findObject(root, Constants.TAG_EMERGENCY_CONTACT), Constants.TAG_NAME,
                    Constants.TAG_EMAIL, Constants.TAG_PHONE, Constants.TAG_RELATIONSHIP);
            return map;
        }
    }

    /** Account flags of api/dashboard. */
    public class getDashBoard {

        /** "result" object -> email_verified ("false" = not verified), paypal_id ("" = none). */
        public HashMap<String, String> getDatas(String resp) {
            HashMap<String, String> map = new HashMap<>();
            JSONObject root = parse(resp);
            if (root == null || !isSuccess(root)) {
                return map;
            }
            putAll(map, resultObject(root), Constants.TAG_EMAIL_VERIFIED, Constants.TAG_PAYPAL_ID);
            return map;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The response as a JSON object, or null (logged) when it is not one. */
    private JSONObject parse(String resp) {
        // A null response is logged and treated like malformed JSON, so every caller returns an
        // empty result.
        if (resp == null) {
            Logger.e(TAG, "empty response");
            return null;
        }
        try {
            // Text that is not a JSON object, such as a bare array, throws here and yields null.
            return new JSONObject(resp);
        } catch (JSONException e) {
            Logger.e(TAG, "malformed response: " + e.getMessage());
            return null;
        }
    }

    /** False when the response carries a "status" other than "true". */
    private boolean isSuccess(JSONObject root) {
        // A response with no "status" at all counts as success.
        if (!root.has(Constants.TAG_STATUS)) {
            return true;
        }
        // The comparison ignores case, so "TRUE" passes; "false", "1" or "" fail.
        return DefensiveClass.optString(root, Constants.TAG_STATUS).equalsIgnoreCase("true");
    }

    /** The "result" object, or the response itself when it has none. */
    private JSONObject resultObject(JSONObject root) {
        // optJSONObject gives null when "result" is absent or not an object, for example an array;
        // the whole response is then used.
        JSONObject result = root.optJSONObject(Constants.TAG_RESULT);
        return result != null ? result : root;
    }

    /** The array named key inside the "result" object, else at the top level ("result" itself for key "result"). */
    private JSONArray findArray(JSONObject root, String key) {
        JSONObject result = root.optJSONObject(Constants.TAG_RESULT);
        // An array inside the "result" object wins over a same-named one at the top level. For key
        // "result", when "result" is itself an array, the top-level lookup returns it.
        if (result != null && result.optJSONArray(key) != null) {
            return result.optJSONArray(key);
        }
        return root.optJSONArray(key);
    }

    /** The object named key inside the "result" object, else at the top level. */
    private JSONObject findObject(JSONObject root, String key) {
        JSONObject result = root.optJSONObject(Constants.TAG_RESULT);
        if (result != null && result.optJSONObject(key) != null) {
            return result.optJSONObject(key);
        }
        return root.optJSONObject(key);
    }

    /** findArray on a raw response; null when it is malformed or its status is not "true". */
    private JSONArray findArrayOf(String resp, String key) {
        JSONObject root = parse(resp);
        if (root == null || !isSuccess(root)) {
            return null;
        }
        return findArray(root, key);
    }

    /** Rows of an array: every key read with optString (and, if keepOthers, the item's other plain fields). */
    private ArrayList<HashMap<String, String>> rows(JSONArray array, boolean keepOthers, String... keys) {
        return rows(array, item -> {
            HashMap<String, String> map = new HashMap<>();
            // Fields are copied first so that putMissing never overwrites a sent value; without
            // keepOthers only the listed keys appear.
            if (keepOthers) {
                copyFields(map, item);
                putMissing(map, item, keys);
            } else {
                putAll(map, item, keys);
            }
            return map;
        });
    }

    /** One row per object of the array (other items skipped); none when the array is null. */
    private static ArrayList<HashMap<String, String>> rows(JSONArray array, Function<JSONObject, HashMap<String, String>> row) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject gives null for items that are not objects (strings, numbers, nested
            // arrays), and those items are skipped.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(row.apply(item));
            }
        }
        return list;
    }

    private HashMap<String, String> listingRow(JSONObject item) {
        HashMap<String, String> map = new HashMap<>();
        putAll(map, item, LISTING_KEYS);
        // These two are in LISTING_KEYS too; they are put again so a missing value reads "0".
        map.put(Constants.TAG_TOTAL_REVIEW, optNumber(item, Constants.TAG_TOTAL_REVIEW));
        map.put(Constants.TAG_AVERAGE_RATING, optNumber(item, Constants.TAG_AVERAGE_RATING));
        return map;
    }

    /** Name of the listing array that getListings reads for a type; null for "search" and unknown types. */
    private static String listingKey(String type) {
        // equalsIgnoreCase is false for a null type, so a null type maps to null like an unknown
        // one.
        if ("similar".equalsIgnoreCase(type)) {
            return Constants.TAG_SIMILAR_LISTINGS;
        } else if ("host".equalsIgnoreCase(type)) {
            return Constants.TAG_HOST_LISTING;
        } else if ("featured".equalsIgnoreCase(type)) {
            return Constants.TAG_FEATURED_LISTINGS;
        } else if ("recent".equalsIgnoreCase(type)) {
            return Constants.TAG_RECENTLY_ADDED;
        } else if ("view".equalsIgnoreCase(type)) {
            return Constants.TAG_RECENTLY_VIEW;
        } else if ("traverse".equalsIgnoreCase(type)) {
            return Constants.TAG_POPULAR_LISTINGS;
        }
        return null;
    }

    /** A listing with no photos has image_count "0" and photos "[]" (read as a JSON array). */
    private static void fixListingCounts(HashMap<String, String> map) {
        // Absent and empty are treated alike; a sent value such as "3" is left as is.
        if (map.get(Constants.TAG_IMAGE_COUNT) == null || map.get(Constants.TAG_IMAGE_COUNT).equals("")) {
            map.put(Constants.TAG_IMAGE_COUNT, "0");
        }
        if (map.get(Constants.TAG_PHOTOS) == null || map.get(Constants.TAG_PHOTOS).equals("")) {
            // "[]" so that code reading photos as a JSON array gets an empty array instead of a
            // parse failure.
            map.put(Constants.TAG_PHOTOS, "[]");
        }
    }

    /** date and time, each only when the server sent a value (the screens parse them as numbers). */
    private static void putDateTime(HashMap<String, String> map, JSONObject item) {
        String date = DefensiveClass.optString(item, Constants.TAG_DATE);
        String time = DefensiveClass.optString(item, Constants.TAG_TIME);
        // An empty value is left out rather than put as "", because the screens parse these as
        // numbers.
        if (!date.equals("")) {
            map.put(Constants.TAG_DATE, date);
        }
        if (!time.equals("")) {
            map.put(Constants.TAG_TIME, time);
        }
    }

    /** A field that screens parse as a number: its text, or "0" when missing or empty. */
    private static String optNumber(JSONObject object, String key) {
        String value = DefensiveClass.optString(object, key);
        // Example: "" gives "0", while "4.5" or "12" are returned unchanged.
        return value.equals("") ? "0" : value;
    }

    /** Puts every key with its optString value ("" when missing). */
    private static void putAll(HashMap<String, String> map, JSONObject object, String... keys) {
        for (String key : keys) {
            // Overwrites any value already in the map for these keys.
            map.put(key, DefensiveClass.optString(object, key));
        }
    }

    /** Puts the keys the map does not hold yet ("" when missing). */
    private static void putMissing(HashMap<String, String> map, JSONObject object, String... keys) {
        for (String key : keys) {
            // containsKey, not an empty check, so a value copied earlier is kept even when it is
            // "".
            if (!map.containsKey(key)) {
                map.put(key, DefensiveClass.optString(object, key));
            }
        }
    }

    /** Copies every field of the object as text (nested arrays / objects as JSON text). */
    private static void copyFields(HashMap<String, String> map, JSONObject object) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested arrays and objects arrive here as their JSON text, which screens such as the
            // details page parse themselves.
            map.put(key, DefensiveClass.optString(object, key));
        }
    }
}
