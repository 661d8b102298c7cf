/*
 * Holds the shared string keys, request codes, mutable app-wide settings and server endpoint URLs
 * that the app uses to build request parameters and read fields out of JSON responses. Every
 * member is static, so all state lives on the class and is reached through its name. The TAG_
 * strings name JSON or form fields and are matched exactly, so each key's spelling and case must
 * equal what the server sends or expects. The fields declared without final act as process-wide
 * state: whichever code writes one last decides what every later reader sees. Each API_ URL is
 * built once, when the class initializes, by appending a path to the base URL held in Configs.
 */
package com.lantenix.smartmeet.JsonParsing;

import com.lantenix.smartmeet.Utils.Configs;

import android.Manifest;

import java.util.HashMap;

/**
 * Only static members are declared here, so an instance of this class would carry no state of its
 * own; the implicit public constructor still exists.
 */
public class Constants {

    /**
     * Not final, like the rest of this first group, so any code can reassign it at runtime and
     * every later read anywhere in the process sees the new text. Its key text equals
     * TAG_USER_ID's, so both names read the same field.
     */
    public static String TAG_USERID = "user_id";
    /**
     * This key and the next are plain field names; a response that spells them differently would
     * not be matched by a lookup using these strings.
     */
    public static String TAG_FIRSTNAME = "first_name";
    public static String TAG_LASTNAME = "last_name";
    public static String TAG_EMAIL = "email";
    /**
     * Same key text as TAG_DOB, so either constant reads and writes one JSON field.
     */
    public static String TAG_DATEOFBIRTH = "date_of_birth";
    /**
     * Only the field name lives here; the constant holds the key, never a password value.
     */
    public static String TAG_PASSWORD = "password";
    public static String TAG_REFERAL_URL="referal_url";
    /**
     * Same key text as TAG_EMAIL_VERIFIED, declared further down as final; this copy can be
     * reassigned, that one cannot.
     */
    public static String IS_EMAILVERIFY = "email_verified";
    /**
     * Key text is all lowercase with no separator, so a lookup of "is_valid" or "isValid" would
     * not match it.
     */
    public static String IS_VALID = "isvalid";
    /**
     * Mutable flag that starts as true. Being a plain static with no volatile or locking, a change
     * made on one thread is not guaranteed to be seen at once by another, and it stays in effect
     * for the rest of the process.
     */
    public static boolean ENABLE_HOURLY_BOOK = true;
    /**
     * These four start as an empty literal rather than null, so a read before any assignment
     * returns a non-null String; because they are not final, code elsewhere can fill them in at
     * runtime.
     */
    public static String DEFAULT_CURRENCY = "";
    public static String DEFAULT_MINIMUM_AMOUNT = "";
    public static String DEFAULT_CURRENCY_CODE = "";
    public static String DOCTOR_CONSULT_FEE = "";
    /**
     * Holds text, not a boolean: a comparison must use equals against this string, while
     * Boolean.parseBoolean on it yields true.
     */
    public static String EMAIL_VERIFIED = "true";
    /**
     * Starts false and shares the same process-wide, unsynchronized behaviour as
     * ENABLE_HOURLY_BOOK.
     */
    public static boolean isHostBlocked = false;


//    -----------------PARAMETER NAME-----------------//
    public static final String TAG_ACCEPT_STATUS = "accept_status";
    /**
     * The final TAG_ strings initialized with literals are compile-time constants, so the compiler
     * copies their text into every class that uses them; a change here reaches those classes only
     * after they are recompiled.
     */
    public static final String TAG_RECEIVER_STATUS = "receiver_status";
    public static final String TAG_HOST = "host";
    public static final String TAG_HOST_ID = "host_id";
    public static final String TAG_USER_TYPE = "user_type";
    public static final String TAG_HOST_CITY = "host_city";
    public static final String TAG_HOST_DESCRIPTION = "host_description";
    public static final String TAG_HOST_STATE = "host_state";
    public static final String TAG_HOST_COUNTRY = "host_country";
    public static final String TAG_HOST_NAME = "host_name";
    public static final String TAG_MEMBER_FROM = "member_from";
    public static final String TAG_HOST_IMAGE="host_image";
    public static final String TAG_HOST_LISTING="host_listing";
    public static final String TAG_GUEST_ID="guest_id";
    public static final String TAG_GUEST_NAME="guest_name";
    public static final String TAG_GUEST_IMAGE="guest_image";
    public static final String TAG_USER_IMAGE = "user_image";
    /**
     * Unlike its final neighbours this key is read at runtime and can be reassigned. The same
     * holds for TAG_SLOTS, TAG_DEVICE_ID, TAG_NOTES and the other TAG_ fields declared without
     * final.
     */
    public static String TAG_WEEKEND_FEE = "weekend_fee";
    public static final String TAG_HOST_BLOCK = "host_block";
    public static final String TAG_TOTAL_LISTCOUNT = "total_listcount";
    public static final String TAG_LIMIT = "limit";
    public static final String TAG_OFFSET = "offset";
    public static final String TAG_LISTINGS = "listings";
    public static final String TAG_LIST_ID = "list_id";
    public static final String TAG_LIST_NAME = "list_name";
    /**
     * Not final, so a reassignment changes which field name every later lookup of slots uses.
     */
    public static String TAG_SLOTS = "slots";
    public static final String TAG_SLOT_TYPE = "slot_type";
    public static final String TAG_ILLNESS_NAME = "illness_name";
    public static final String TAG_CITY = "city";
    public static final String TAG_STATE = "state";
    public static final String TAG_DOB= "date_of_birth";
    public static final String TAG_COUNTRY= "country";
    public static final String TAG_COUNTRY_CODE = "country_code";
    /**
     * Same text as TAG_TIMEZONE, so both names refer to one field.
     */
    public static final String TAG_TIME_ZONE = "timezone";
    public static final String TAG_PHONENUMBER = "phone_number";
    public static final String TAG_BIODESC = "bio_description";
    /**
     * Generic key "id"; it does not match the more specific keys such as "user_id" or "list_id".
     */
    public static final String TAG_ID = "id";
    public static String TAG_DEVICE_ID = "device_id";
    public static final String TAG_LIKED = "liked";
    public static final String TAG_PLATFORM= "platform";
    public static final String TAG_ROOM_ID = "room_id";
    public static final String TAG_TAX = "tax";
    public static final String TAG_USER_REVIEW = "user_review";
    public static final String TAG_USER_NAME = "user_name";
    public static final String TAG_REVIEWER_IMAGE = "reviewer_image";
    public static final String TAG_REVIEWER_NAME = "reviewer_name";
    public static final String TAG_REVIEW_RATING = "review_rating";
    /**
     * Despite its name, this key's text is "content", identical to TAG_CONTENT, so reading with
     * either name returns the same value.
     */
    public static final String TAG_CONTACT = "content";
    public static final String TAG_REVIEW_ID = "review_id";
    public static final String TAG_REVIEW_DATE = "review_date";
    public static final String TAG_RESERVATIONS = "reservations";
    public static final String TAG_IMAGE = "image";
    public static final String TAG_TOTAL_REVIEW = "total_review";
    public static final String TAG_REVIEW = "review";
    public static final String TAG_AVERAGE_RATING = "average_rating";
    public static final String TAG_NOTIFICATION_RESERVATION = "notification_reservation";
    public static final String TAG_NOTIFICATION_MESSAGES = "notification_messages";
    public static final String TAG_REVIEW_STATUS = "review_status";
    /**
     * Key text is "block", shorter than the constant name; the server field must be spelled
     * exactly this way.
     */
    public static final String TAG_BLOCKED = "block";
    public static final String TAG_REPORT = "report";
    public static final String TAG_DESCRIPTION= "description";
    public static final String TAG_BLOCK_ID= "block_id";
    public static final String TAG_REPORT_ID= "report_id";
    public static final String TAG_REPORT_NAME= "report_name";
    public static final String TAG_LIST_IMAGE= "list_image";
    public static final String TAG_MESSAGE= "message";
    public static final String TAG_BOOKED_DATES= "booked_dates";
    public static final String TAG_BOOKED_TIME= "booked_time";
    public static final String TAG_START_DATE= "start_date";
    /**
     * These three count keys are separate fields; each names one count, and none is derived from
     * the others here.
     */
    public static final String TAG_NORMAL_COUNT= "normal_count";
    public static final String TAG_WEEKEND_COUNT= "weekend_count";
    public static final String TAG_SPECIAL_COUNT= "special_count";
    public static final String TAG_END_DATE = "end_date";
    public static final String TAG_AVAILABILITY = "availability";
    public static final String TAG_IMAGE_URL = "image_url";
    /**
     * Distinct from TAG_TIME_ZONE: this key adds an _id suffix, so the two read different fields.
     */
    public static final String TAG_TIME_ZONE_ID = "timezone_id";
    public static final String TAG_NAME = "name";
    public static final String TAG_PROPERTY_ID = "property_id";
    /**
     * Its text is "property_type", the same as TAG_PROPERTY_TYPE, and differs from TAG_HOMETYPE,
     * whose text is "home_type". Pick the constant by the key text the server uses, not by its
     * name.
     */
    public static final String TAG_HOME_TYPE = "property_type";
    public static final String TAG_ROOM_TYPE = "room_type";
    public static final String TAG_STREET_ADDRESS= "street_address";
    public static final String TAG_APT_ADDRESS = "apt_address";
    public static final String TAG_ZIPCODE = "zipcode";
    public static final String TAG_AMENITIES = "amenities";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_LOCATION = "location";
    public static final String TAG_CONTENT = "content";
    public static final String TAG_COMMON_AMENITIES= "common_amenities";
    public static final String TAG_HOME_RULES= "home_rules";
    public static final String TAG_BEDROOMS= "bedrooms";
    public static final String TAG_MAXIMUM_STAY= "maximum_stay";
    public static final String TAG_MINIMUM_STAY= "minimum_stay";
    public static final String TAG_CREATEDDATE= "createddate";
    public static final String TAG_BANNER= "banner";
    public static final String TAG_SUB_CONTENT= "sub_content";
    public static final String TAG_BANNER_IMAGE= "banner_image";
    public static final String TAG_URL= "url";
    public static final String TAG_BEDS= "beds";
    public static final String TAG_BATHROOMS= "bathrooms";
    public static final String TAG_FEATURED = "featured";
    public static final String TAG_IMAGE_350= "image_350";
    public static final String TAG_INSTANT_BOOK= "instant_book";
    public static final String TAG_PRICE= "price";
    public static final String TAG_RATING= "rating";
    public static final String TAG_IMAGE_COUNT= "image_count";
    public static final String TAG_PHOTOS= "photos";
    public static final String TAG_ADDRESS= "address";
    public static final String TAG_MINIMUM_AMOUNT= "minimum_amount";
    public static final String TAG_ADDRESS_ONE= "address_one";
    public static final String TAG_ADDRESS_TWO= "address_two";
    public static final String TAG_POLICYID= "policy_id";
    /**
     * The guest and night keys name separate fields; nothing here ties one value to the other.
     */
    public static final String TAG_NOOFGUESTS= "no_of_guests";
    public static final String TAG_NOOFNIGHTS= "no_of_nights";
    /**
     * Short generic keys "to" and "from"; they do not match the cancelfrom/cancelto or
     * start_date/end_date keys.
     */
    public static final String TAG_TO= "to";
    public static final String TAG_FROM= "from";
    public static final String TAG_DEFAULT_CURRENCY_CODE= "default_currency_code";
    public static final String TAG_DEFAULT_CURRENCY= "default_currency";
    /**
     * The short "lat" and "lon" keys are separate from TAG_LATITUDE and TAG_LONGITUDE; a payload
     * using one spelling is not read through the other pair.
     */
    public static final String TAG_LAT= "lat";
    public static final String TAG_LON= "lon";
    public static final String TAG_SEARCH= "search";
    public static final String TAG_SEARCH_KEY= "search_key";
    public static final String TAG_FULL_NAME= "full_name";
    public static final String TAG_CURRENCY_CODE= "currency_code";
    public static final String TAG_CURRENCY_SYMBOL= "currency_symbol";
    public static final String TAG_REVIEWER_ID= "reviewer_id";
    /**
     * Key text is "orderstatus" with no underscore, unlike most keys in this class.
     */
    public static final String TAG_BOOKING_ORDER_STATUS= "orderstatus";
    public static final String TAG_RESERVATION_ID= "reservation_id";
    /**
     * TAG_BOOKING_ID's "booking_id" and TAG_BOOKINGID's "bookingid" are different keys and never
     * match each other.
     */
    public static final String TAG_BOOKING_ID= "booking_id";
    public static final String TAG_HOSPITAL_NAME= "hospital_name";
    public static final String TAG_SPECIALITY_NAME= "speciality_name";
    public static final String TAG_BOOKINGID= "bookingid";

    public static final String TAG_AVERAGE_PRICE= "average_price";

    /**
     * Same text as TAG_POLICYNAME, so both constants name one field.
     */
    public static final String TAG_POLICY_NAME= "policy_name";
    public static final String TAG_WISH_ID= "wish_id";
    public static final String TAG_WISH_NAME = "wish_name";
    public static final String TAG_TYPE = "type";
    public static final String TAG_RESULT = "result";
    public static final String TAG_RESULT_COUNT = "result_count";
    public static final String TAG_RECENT_LISTING_COUNT = "recent_listing_count";
    /**
     * The constant name is used as it stands; its key text is "popular_listing_count".
     */
    public static final String TAG_POPOULAR_LISTING_COUNT = "popular_listing_count";
    public static final String TAG_FEATURED_LISTING_COUNT = "featured_listing_count";
    /**
     * Key text is the singular "featured_listing", so a lookup for "featured_listings" would not
     * match.
     */
    public static final String TAG_FEATURED_LISTINGS = "featured_listing";
    public static final String TAG_POPULAR_DESTINATION = "popular_destination";
    public static final String TAG_POPULAR_LISTINGS = "popular_listing";
    public static final String TAG_RECENT_SEARCH = "recent_search";
    /**
     * Key text is "recent_view", not the constant's longer name.
     */
    public static final String TAG_RECENTLY_VIEW = "recent_view";
    public static final String TAG_PRODUCT_URL = "product_url";
    /**
     * Not final, so the key used for the pay token can be changed at runtime for every later
     * reader.
     */
    public static String TAG_PAYTOKEN = "paytoken";
    public static final String TAG_DEFAULT_TYPE = "default";
    public static final String TAG_ENABLE_CLAIM = "enable_claim";
    public static final String TAG_ALREADY_CLAIMED = "already_claimed";
    public static final String TAG_INVOLVE_ADMIN = "involve_admin";
    public static final String TAG_CLAIM_STATUS = "claim_status";
    public static final String TAG_HOST_ADDRESS = "host_address";
    /**
     * These three keys are camelCase; JSON key lookup is case-sensitive, so "isNearby" does not
     * match "isnearby".
     */
    public static final String TAG_ISNEARBY = "isNearby";
    public static final String TAG_ISCALENDAR = "isCalendar";
    public static final String TAG_ISVIDEOVISIT = "isVideovisit";
    public static final String TAG_GENDER = "gender";
    public static final String TAG_QUALIFICATION = "qualification";
    public static final String TAG_REGISTERNO = "register_number";
    public static final String TAG_APPOINTMENT_DATE = "appointment_date";
    public static final String TAG_ADMIN_NOTIFICATIONS = "admin_notifications";
    public static final String TAG_HOSPITAL_STATUS = "hospital_status";
    public static final String TAG_AMENITIES_IMAGE = "amenities_image";
    public static final String TAG_ADMIN_IMAGE = "admin_image";
    /**
     * All lowercase with no separator, unlike the camelCase keys just above.
     */
    public static final String TAG_ISCANCEL = "iscancel";
    public static final String TAG_ISPAYOUT = "ispayout";
    public static final String TAG_BANNER_NAME = "banner_name";
    public static final String TAG_BANNER_DES = "banner_des";

    public static final String TAG_NIGHT_AVAILABLETIME = "night_availabletime";

    public static final String TAG_HOUR_PRICE = "hour_price";

    public static final String TAG_ISLIKED = "isliked";
    public static final String TAG_LOCATION_ID = "location_id";
    public static final String TAG_TYPE_ID = "type_id";
    public static final String TAG_TYPE_NAME = "type_name";
    /**
     * The name says HOUR but the text is "hours_availabletime", with an s.
     */
    public static final String TAG_HOUR_AVAILABLETIME = "hours_availabletime";
    /**
     * Not final; reassigning it changes the notes key for every later lookup.
     */
    public static String TAG_NOTES = "notes";
    public static final String TAG_CANCELLATION_TYPE = "cancellation_type";
    public static final String TAG_CANCELLATION_POLICY = "cancellation_policy";
    public static final String TAG_POSITION= "position";
    public static final String TAG_PHONE= "phone";
    public static final String TAG_TERMS_CONDITIONS = "terms_conditions";
    public static final String TAG_EMERGENCY_INSTRUCTION = "emergency_instruction";
    public static final String TAG_FIRE_EXTINGUISHER = "fire_extinguisher";
    public static final String TAG_EMERGENCY_MEDICAL = "emergency_medical";
    public static final String TAG_FIRE_ALARM = "fire_alarm";
    public static final String TAG_GAS_SHUTOFF = "gas_shutoff";
    public static final String TAG_EMERGENCY_FIRE = "emergency_fire";
    public static final String TAG_EMERGENCY_POLICE = "emergency_police";
    public static final String TAG_TIME = "time";
    public static final String TAG_DATE = "date";
    public static final String TAG_ZONE = "zone";
    public static final String TAG_CONTACT_DETAIL = "contact_details";
    public static final String TAG_RELATIONSHIP= "relationship";
    public static final String TAG_WORK= "work";
    public static final String TAG_ADDITIONAL_AMENITIES= "additional_amenities";
    public static final String TAG_SAFETY_CHECKLIST= "safety_checklist";
    public static final String TAG_NOTIFY_MESSAGE = "notifymessage";
    public static final String TAG_RECEIVE = "receive";
    public static final String TAG_READ = "read";
    public static final String TAG_SEND = "send";
    public static final String TAG_CHAT_ID = "chat_id";
    public static final String TAG_CHAT_TYPE = "chat_type";
    public static final String TAG_LANGUAGES= "languages";
    public static final String TAG_SCHOOL= "school";
    public static final String TAG_ROOM_NAME= "room_name";
    public static final String TAG_SPECIALITY_ID = "speciality_id";
    public static final String TAG_PRICE_RANGE = "price_range";
    public static final String TAG_CHATTIME = "chat_time";
    public static final String TAG_PORTFOLIO_IMAGES = "portfolio_images";
    public static final String TAG_CERTIFICATION_UPLOAD = "certification_upload";
    /**
     * From here to TAG_CONSULT_FEES several keys are not final, so their text is read at runtime
     * and can be changed, while the final ones between them are inlined at compile time.
     */
    public static String TAG_CALENDER = "calendar";
    public static String TAG_DATE_STATUS = "date_status";
    public static String TAG_DAYOFF = "dayoff";
    /**
     * Key texts have no underscore, unlike TAG_START_DATE and TAG_END_DATE.
     */
    public static final String TAG_STARTTIME = "starttime";
    public static final String TAG_ENDTIME = "endtime";
    public static String TAG_BOOKING_TYPE = "booking_type";
    public static String TAG_SLOTBOOKING_TYPE = "slot_bookingtype";
    public static String TAG_CONSULT_TIME = "consult_time";
    public static final String TAG_BOOKING_TIMING = "booking_timing";
    public static String TAG_CONSULT_FEES = "consult_fees";
    /**
     * Text is "Authorization" with a capital A, the standard HTTP header name; HTTP header names
     * compare without regard to case, but JSON keys do not.
     */
    public static final String TAG_AUTHORIZATION = "Authorization";
    public static final String TAG_PRIORITY = "priority";
    public static final String TAG_STATUS = "status";
    public static final String TAG_DOCTOR_FEES= "doctor_fees";
    public static final String TAG_PERCENTAGE= "percentage";
    public static final String TAG_ORDER_ID= "order_id";
    public static final String TAG_GRAND_TOTAL= "grand_total";
    public static final String TAG_COUNTRY_NAME= "country_name";
    public static final String TAG_CURRENCY_NAME= "currency_name";
    public static final String TAG_TRANSACTION_ID= "transaction_id";
    public static final String TAG_SERVICE_FEE= "service_fee";
    public static final String TAG_BOOKING_TIME= "booking_time";
    public static final String TAG_DOCTOR_NAME= "doctor_name";
    public static final String TAG_MESSAGE_ID= "message_id";
    public static final String TAG_TRAVERSE= "traverse";
    public static final String TAG_STAY_FEE= "stay_fee";
    public static final String TAG_SITE_FEE= "site_fee";
    public static final String TAG_RETURN_AMOUNT= "return_amount";
    public static final String TAG_OCCUPANCY_TAX= "occupancy_tax";
    public static final String TAG_CLEANING_FEE= "cleaning_fee";
    public static final String TAG_SECURITY_DEPOSIT= "security_deposit";
    public static final String TAG_CHECK_IN= "check_in";
    public static final String TAG_CHECK_OUT= "check_out";
    public static final String TAG_CHECKED_IN= "checked_in";
    public static final String TAG_CHECKED_OUT= "checked_out";
    public static final String TAG_DOCTORS= "doctors";
    public static final String TAG_DOCTOR_IMAGE= "doctor_image";
    public static final String TAG_DOCTOR_ID= "doctor_id";
    public static final String TAG_COMMISSION_FEE= "commission_fee";
    public static final String TAG_LANGUAGE= "language";
    public static final String TAG_LANGUAGE_CODE= "language_code";
    public static final String TAG_CODE= "code";
    public static final String TAG_NOTIFICATION_ID= "notification_id";
    public static final String TAG_SPECIALITY= "speciality";
    public static final String TAG_SHIPPING_ADDRESS= "shipping_address";
    public static final String TAG_ABOUTME= "about_me";
    public static final String TAG_SKILLS= "skills";
    public static final String TAG_HOSPITAL= "hospital";
    public static final String TAG_HOSPITAL_ID= "hospital_id";
    public static final String TAG_MEDICINE= "medicine";
    public static final String TAG_ATTACHMENT= "attachment";
    public static final String TAG_TIMEZONE= "timezone";
    public static final String TAG_OFFDATE= "offdate";
    /**
     * Same text as TAG_TYPE, so a report type and a generic type are read from one field.
     */
    public static final String TAG_REPORT_TYPE= "type";
    public static final String TAG_REPORT_USER_ID= "reportuser_id";
    public static final String TAG_SAFETY_FEATURES= "safety_features";
    public static final String TAG_EMERGENCY_CONTACT= "emergency_contact";
    /**
     * Key texts are "cancelfrom" and "cancelto", with no underscore.
     */
    public static final String TAG_CANCELLATION_FROM= "cancelfrom";
    public static final String TAG_CANCELLATION_TO= "cancelto";
    public static final String TAG_IMAGE_ORG= "image_org";
    public static final String TAG_POLICYNAME= "policy_name";
    /**
     * "paypalid" here and TAG_PAYPAL_ID's "paypal_id" are different keys and do not match each
     * other.
     */
    public static final String TAG_PAYPALID= "paypalid";

    public static final String TAG_CURRENCY_ID= "currency_id";



    /**
     * The request codes 500, 102 and 303 differ from one another, so a result callback that
     * compares the code it receives can tell the three requests apart; a new code should avoid
     * these values.
     */
    public static final int LOCATION_REQUEST_CODE = 500;

    public static final int LOCATION_PERMISSION_CODE = 102;
    public static final int OVERLAY_REQUEST_CODE = 303;


    /**
     * Lists both location permissions so one request can ask for them together; Android lets the
     * user grant approximate location alone, so a caller should check each result rather than
     * assume both were granted.
     */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * These four keys are camelCase and not final; their case must match the server's exactly.
     */
    public static String TAG_SENDER_ID = "senderId";
    public static String TAG_RECEIVER_ID = "receiverId";
    public static String TAG_LISTING_ID = "listingId";
    public static String TAG_INQUIRY_ID = "inquiryId";

    public static final String TAG_ANDROID = "android";

    public static final String TAG_TITLE = "title";
    /**
     * Not final, and distinct from TAG_ADDRESS_ONE and TAG_ADDRESS_TWO, whose texts lack "line".
     */
    public static String TAG_ADDRESS_LINE_ONE = "address_line_one";
    public static String TAG_ADDRESS_LINE_TWO = "address_line_two";
    public static final String TAG_EMAIL_VERIFIED = "email_verified";
    public static final String TAG_PHONE_VERIFIED = "phone_verified";
    public static final String TAG_INSURANCE_NAME = "insurance_name";
    public static final String TAG_INSURANCE_ID = "insurance_id";
    public static final String TAG_RECENT = "recent";
    public static final String TAG_PROPERTY_NAME = "property_name";
    public static final String TAG_PROPERTY_TYPE = "property_type";
    public static final String TAG_PROFILE_IMAGE = "profile_image";
    public static final String TAG_BOOKING_DATE = "booking_date";
    public static final String TAG_GUEST_COUNT = "guest_count";
    public static final String TAG_LAST_MESSAGE = "last_message";
    public static final String TAG_SYMBOL = "symbol";
    public static final String TAG_AUDIO = "audio";
    public static final String TAG_VIDEO = "video";
    public static final String TAG_SIMILAR_LISTINGS = "similar_listing";
    public static final String TAG_ILLNESS_ID = "illness_id";

    public static final String TAG_MAIN_CONTENT = "main_content";
    /**
     * Text "home_type", unlike TAG_HOME_TYPE, which holds "property_type".
     */
    public static final String TAG_HOMETYPE = "home_type";
    public static final String TAG_COUNTRY_ID = "country_id";
    public static final String TAG_LIST_PHOTOS = "list_photos";

    /**
     * Not final, so the key used for a data payload can be changed at runtime.
     */
    public static String TAG_DATA= "data";

    public static final String TAG_SITEFEES = "sitefees";

    /**
     * Separate keys for the normal and special price; nothing here computes one from the other.
     */
    public static final String TAG_NORMAL_PRICE = "normal_price";
    public static final String TAG_SPECIAL_PRICE= "special_price";

    /**
     * These device keys are not final and can be reassigned at runtime.
     */
    public static String TAG_DEVICE_TOKEN = "device_token";
    public static String TAG_DEVICE_TYPE = "device_type";


    public static String TAG_DEVICE_MODE = "device_mode";

    public static final int IMG_WT_HT = 200;

    /**
     * Not final; the listing status key can be changed for every later reader.
     */
    public static String TAG_LIST_STATUS = "list_status";

    /**
     * A single shared map, created when the class initializes and never replaced here, so entries
     * put by any code persist until removed or until the process ends. HashMap has no
     * synchronization, so concurrent writes from several threads need outside locking.
     */
    public static HashMap<String, String> searchData = new HashMap<String, String>();

    public static final String TAG_PAYPAL_ID = "paypal_id";

    public static final String TAG_CURRENCY= "currency";
    public static final String TAG_CURRENCY_LIST= "currencylist";
    public static final String BOOKING_REASON = "booking_reason";
    public static final String TAG_PUSH_NOTIFICATION = "push_notification";
    /**
     * Despite the name, its value is the key text "default_language_code", not a language code
     * itself.
     */
    public static final String DEFAULT_LANGUAGE_CODE = "default_language_code";
    public static final String TAG_TEXT_NOTIFICATION = "text_notification";
    /**
     * Same text as TAG_USERID; this copy is final, that one is not.
     */
    public static final String TAG_USER_ID = "user_id";
    public static final String TAG_EMAIL_RESERVATION = "email_reservation";

    public static final String TAG_CANCEL_STATUS = "cancel_status";

    /**
     * Key names for totals; the totals themselves come from whatever payload uses these keys.
     */
    public static final String TAG_TOTAL_EARNING=  "total_earning";
    public static final String TAG_TOTAL_BOOKING= "total_booking";
    public static final String TAG_DOCTORLANGUAGE = "doctor_language";

    /**
     * Not final; the holiday key can be changed at runtime.
     */
    public static String TAG_HOLIDAY= "holiday";

    public static final String TAG_SHAREURL= "share_url";
    public static final String TAG_VIDEO_URL= "video_url";

    public static final String TAG_ABOUT_HOST = "about_host";
    public static final String TAG_ACCOMMODATES = "accommodates";
    public static final String TAG_ALREADY_ADDED = "already_added";
    public static final String TAG_CLAIMED_BY = "claimed_by";
    public static final String TAG_CLAIMED_MESSAGE_ID = "claim_message_id";
    public static final String TAG_DURATION_TYPE = "duration_type";
    public static final String TAG_HEIGHT = "height";
    public static final String TAG_HELP_ID = "help_id";
    public static final String TAG_HOURLY_BOOK = "hourly_book";
    public static final String TAG_LAST_NAME = "last_name";
    public static final String TAG_LISTING_COUNT = "listing_count";
    /**
     * The name says ORDER_DATE but the text is "ordered_date".
     */
    public static final String TAG_ORDER_DATE = "ordered_date";
    public static final String TAG_PATIENT_ID = "patient_id";
    public static final String TAG_RECENTLY_ADDED = "recently_added";
    public static final String TAG_REQUESTS = "requests";
    /**
     * Text is "total_days", shorter than the constant's name.
     */
    public static final String TAG_TOTAL_NO_DAYS = "total_days";
    public static final String TAG_WEEKEND_PRICE = "weekend_price";
    public static final String TAG_WIDTH = "width";

    /**
     * From here to TAG_STRIPE_PUBLISHKEY every key is declared without final and can be
     * reassigned.
     */
    public static String TAG_FILTER_COUNT = "filter_count";
    public static String TAG_ACCOUNT_NO = "account_no";
    public static String TAG_ROUTING_NO = "routing_no";
    public static String TAG_PERSONALID_NO = "personal_id_no";
    public static String TAG_SSN_NO = "ssn_no";
    public static String TAG_ACCOUNT_STATUS = "account_status";
    public static String TAG_PAYOUT_STATUS = "payout_status";
    public static String TAG_PAYOUT_SCHEDULE = "payout_schedule";
    public static String TAG_BIRTH_DAY = "birth_day";
    public static String TAG_BIRTH_MONTH = "birth_month";
    public static String TAG_BIRTH_YEAR = "birth_year";
    /**
     * The constant holds only the field name; the key value itself arrives in whatever payload
     * carries this field.
     */
    public static String TAG_STRIPE_PUBLISHKEY = "stripe_publishkey";

    /**
     * A non-final int starting at 10; it is not inlined, so readers always get its current value,
     * and a reassignment affects every later reader in the process.
     */
    public static int OVERALL_LIMIT = 10;

    // API endpoints

    public static final String API_SIGNUP = Configs.CURRENT_BASE_URL + "api/signup";
    /**
     * Each API_ URL is final, but unless Configs.CURRENT_BASE_URL is itself a compile-time
     * constant, the base is read once when this class initializes; either way, a later change to
     * the base does not rewrite these strings. The paths have no leading slash, so the result is
     * only well formed when the base ends with "/": a base ending in "/" plus "api/login" yields
     * ".../api/login".
     */
    public static final String API_LOGIN = Configs.CURRENT_BASE_URL + "api/login";
    /**
     * Unlike its neighbours, this path sits directly under the base, not under "api/", and names a
     * script file.
     */
    public static final String API_IMAGE_UPLOAD = Configs.CURRENT_BASE_URL + "imageuploadapi.php";
    public static final String API_EMAIL_VERIFICATIONS = Configs.CURRENT_BASE_URL + "api/emailverification";
    public static final String API_SOCIAL_LOGIN = Configs.CURRENT_BASE_URL + "api/sociallogin";
    public static final String API_CREATE_HOST_ACCOUNT = Configs.CURRENT_BASE_URL + "api/createhostaccount";
    public static final String API_FORGOT_PASSWORD = Configs.CURRENT_BASE_URL + "api/forgotpassword";
    /**
     * The same path serves as the profile endpoint for any caller; no user identity is part of the
     * URL.
     */
    public static final String API_GET_PROFILE = Configs.CURRENT_BASE_URL + "api/profile";
    public static final String API_CHANGE_PASSWORD = Configs.CURRENT_BASE_URL + "api/changepassword";
    public static final String API_USERSIGNUP = Configs.CURRENT_BASE_URL + "api/usersignup";
    public static final String API_VALIDATEEMAIL = Configs.CURRENT_BASE_URL + "api/validateemail";
    public static final String API_REPORT_USER = Configs.CURRENT_BASE_URL + "api/reportuser";
    public static final String API_HOME = Configs.CURRENT_BASE_URL + "api/home";
    public static final String API_SENDLIKE = Configs.CURRENT_BASE_URL + "api/sendlike";
    public static final String API_GETLIKES = Configs.CURRENT_BASE_URL + "api/getlikes";
    /**
     * The path is "api/listdetail", not one named after place details.
     */
    public static final String API_PLACE_DETAIL = Configs.CURRENT_BASE_URL + "api/listdetail";
    public static final String API_CHECK_AVAILABILITY = Configs.CURRENT_BASE_URL + "api/checkavailability";
    /**
     * The book and availability paths are separate endpoints; this class enforces no order of
     * calls between them.
     */
    public static final String API_BOOK_APPOINTMENT = Configs.CURRENT_BASE_URL + "api/bookappointment";
    public static final String API_CHANGE_CURRENCY = Configs.CURRENT_BASE_URL + "api/changecurrency";
    public static final String API_DOCTOR_EDITPROFILE = Configs.CURRENT_BASE_URL + "api/doctoreditprofile";
    /**
     * The path is "api/reservationipnprocess", not one named after trips.
     */
    public static final String API_BOOK_TRIP =Configs.CURRENT_BASE_URL + "api/reservationipnprocess";
    public static final String API_PAYMENT = Configs.CURRENT_BASE_URL + "api/payment";
    public static final String API_GET_WISHLIST = Configs.CURRENT_BASE_URL + "api/getwishlists";
    public static final String API_ADD_REMOVE_WISHLIST = Configs.CURRENT_BASE_URL + "api/addandremovewishlist";
    /**
     * One path, "api/createwishlist", backs this constant for both creating and editing.
     */
    public static final String API_CREATE_EDIT_WISHLIST = Configs.CURRENT_BASE_URL + "api/createwishlist";
    public static final String API_GET_WISHLISTING = Configs.CURRENT_BASE_URL + "api/getwishlistlisting";
    /**
     * Search, filter and type-search are three separate paths.
     */
    public static final String API_SEARCH = Configs.CURRENT_BASE_URL + "api/search";
    public static final String API_FILTER = Configs.CURRENT_BASE_URL + "api/filter";
    public static final String API_TYPE_SEARCH = Configs.CURRENT_BASE_URL + "api/typesearch";
    public static final String API_GET_TRIPS = Configs.CURRENT_BASE_URL + "api/gettrips";
    public static final String API_ADMIN_DATA = Configs.CURRENT_BASE_URL + "api/admindata";
    public static final String API_ADDHOSPITAL = Configs.CURRENT_BASE_URL + "api/addhospital";
    public static final String API_HOSPITALDETAILS = Configs.CURRENT_BASE_URL + "api/hospitaldetails";
    public static final String API_BASE_PRICE = Configs.CURRENT_BASE_URL + "api/baseprice";
    public static final String API_CALENDAR = Configs.CURRENT_BASE_URL + "api/calendar";
    public static final String API_GET_NOTIFICATION = Configs.CURRENT_BASE_URL + "api/getnotifications";
    public static final String API_ADD_DEVICE_ID = Configs.CURRENT_BASE_URL + "api/adddeviceid";
    public static final String API_CHANGE_CALENDAR_STATUS = Configs.CURRENT_BASE_URL + "api/changecalendarstatus";
    public static final String API_GET_SPECIALITY_LIST= Configs.CURRENT_BASE_URL + "api/getspecialitylist";
    public static final String API_GETDOCTORS= Configs.CURRENT_BASE_URL + "api/getdoctors";
    public static final String API_GET_ILLNESS_LIST = Configs.CURRENT_BASE_URL + "api/getillnesslist";
    public static final String API_GET_CURRENCY_LIST = Configs.CURRENT_BASE_URL + "api/getcurrencylist";
    /**
     * The path is "api/pushsignout".
     */
    public static final String API_SIGN_OUT = Configs.CURRENT_BASE_URL + "api/pushsignout";
    public static final String API_CONTACT_HOST = Configs.CURRENT_BASE_URL + "api/contacthost";
    public static final String API_GET_MESSAGES = Configs.CURRENT_BASE_URL + "api/getmessages";
    public static final String API_GET_CONVERSATION = Configs.CURRENT_BASE_URL + "api/getconversation";
    public static final String API_DASHBOARD = Configs.CURRENT_BASE_URL + "api/dashboard";
    public static final String API_WRITEREVIEW = Configs.CURRENT_BASE_URL + "api/writereview";
    /**
     * The path is plural "getbookings", unlike the singular "getreservation" used by
     * API_GET_RESERVATIONS.
     */
    public static final String API_GET_BOOKING = Configs.CURRENT_BASE_URL + "api/getbookings";
    public static final String API_CHANGE_RESERVE_STATUS = Configs.CURRENT_BASE_URL + "api/changereservestatus";
    public static final String API_CANCEL_BOOKING = Configs.CURRENT_BASE_URL + "api/cancelbooking";
    public static final String API_READ_HOST_REVIEW= Configs.CURRENT_BASE_URL + "api/readhostreview";
    public static final String API_READ_REVIEW= Configs.CURRENT_BASE_URL + "api/readreview";
    public static final String API_GET_DOCILLNESS_LIST= Configs.CURRENT_BASE_URL + "api/getdoctorillnesslist";
    public static final String API_DOCTORDETAILS= Configs.CURRENT_BASE_URL + "api/doctordetails";
    public static final String API_ADD_PRESCRIPTION= Configs.CURRENT_BASE_URL + "api/addprescription";
    public static final String API_GET_HOST_COUNTRY= Configs.CURRENT_BASE_URL + "api/gethostcountry";
    public static final String API_EDIT_PROFILE= Configs.CURRENT_BASE_URL + "api/editprofile";
    public static final String API_CHANGE_USERIMAGE= Configs.CURRENT_BASE_URL + "api/changeuserimage";
    public static final String API_MISSED_CALL= Configs.CURRENT_BASE_URL + "api/missedcall";
    public static final String API_END_CALL= Configs.CURRENT_BASE_URL + "api/endcall";
    /**
     * The path is "api/makecall", while the missed-call and end-call paths sit just above.
     */
    public static final String API_CALLING= Configs.CURRENT_BASE_URL + "api/makecall";
    public static final String API_GET_PRESCRIPTION= Configs.CURRENT_BASE_URL + "api/getprescription";
    /**
     * Plain messages use "api/sendconversation"; file messages go to the separate "api/attachment"
     * path.
     */
    public static final String API_SEND_CONVERSATION= Configs.CURRENT_BASE_URL + "api/sendconversation";
    public static final String API_GET_SLOT= Configs.CURRENT_BASE_URL + "api/getslot";
    /**
     * The path is "api/attachment", with no "conversation" in it.
     */
    public static final String API_SEND_FILE_CONVERSATION=Configs.CURRENT_BASE_URL + "api/attachment";
    public static final String API_SEND_INVITE=Configs.CURRENT_BASE_URL + "api/sendinvitefriends";
    public static final String API_CHECKCHATROOM=Configs.CURRENT_BASE_URL + "api/checkchatroom";
    public static final String API_HELP=Configs.CURRENT_BASE_URL + "api/help";
    public static final String API_GET_RESERVATIONS=Configs.CURRENT_BASE_URL + "api/getreservation";
    /**
     * API_GET_ADMIN_PROPERTIES, API_ADMIN_LISTING and API_ADMIN_LISTINGS hold the same URL;
     * changing the path in one does not update the others.
     */
    public static final String API_GET_ADMIN_PROPERTIES=Configs.CURRENT_BASE_URL + "api/adminlistingproperties";
    public static final String API_CREATE_LISTINGS=Configs.CURRENT_BASE_URL + "api/createlisting";
    /**
     * The path is "api/reportdoctor", not one named after listings.
     */
    public static final String API_REPORT_LISTING=Configs.CURRENT_BASE_URL + "api/reportdoctor";
    public static final String API_GET_INSURANCE=Configs.CURRENT_BASE_URL + "api/getinsurancelist";
    public static final String API_MY_LISTINGS=Configs.CURRENT_BASE_URL + "api/mylistings";
    public static final String API_TIME_ZONE=Configs.CURRENT_BASE_URL + "api/timezone";
    public static final String API_REVIEWLIST=Configs.CURRENT_BASE_URL + "api/reviewlist";
    public static final String API_TRANSACTION_HISTORY=Configs.CURRENT_BASE_URL + "api/transactionhistory";
    /**
     * Settings and calendar settings each have a separate get path and set path, four endpoints in
     * all.
     */
    public static final String API_GET_SETTINGS= Configs.CURRENT_BASE_URL + "api/getsettings";
    public static final String API_SET_SETTINGS= Configs.CURRENT_BASE_URL + "api/setsettings";
    public static final String API_SET_CALENDARSETTING= Configs.CURRENT_BASE_URL + "api/setcalendarsetting";
    public static final String API_GET_CALENDARSETTING= Configs.CURRENT_BASE_URL + "api/getcalendarsetting";
    public static final String API_ADMIN_LISTING= Configs.CURRENT_BASE_URL + "api/adminlistingproperties";
    public static final String API_ADMIN_LISTINGS= Configs.CURRENT_BASE_URL + "api/adminlistingproperties";
    public static final String API_ADMIN_MESSAGE= Configs.CURRENT_BASE_URL + "api/getadminmessages";
    public static final String API_GET_REPORT_LIST= Configs.CURRENT_BASE_URL + "api/getreportlist";
    /**
     * The path is "api/getmedicine", without "list".
     */
    public static final String API_GET_MEDICINE_LIST= Configs.CURRENT_BASE_URL + "api/getmedicine";
    public static final String API_BLOCK= Configs.CURRENT_BASE_URL + "api/block";
    /**
     * A fixed literal, not built from Configs.CURRENT_BASE_URL, so it stays the same whatever base
     * the other endpoints use and must be edited here on its own.
     */
    public static final String APPRTC_URL= "http://203.0.113.10:8080";
    /**
     * Doctor sign-up has its own path, separate from API_SIGNUP and API_USERSIGNUP.
     */
    public static final String API_DOCTORSIGNUP= Configs.CURRENT_BASE_URL + "api/doctorsignup";
    public static final String API_GET_HOSPITAL= Configs.CURRENT_BASE_URL + "api/gethospital";
    public static final String API_GET_DOCPROFILE= Configs.CURRENT_BASE_URL + "api/doctorprofile";
    /**
     * Booking details use their own path, separate from the list returned by API_GET_BOOKING.
     */
    public static final String API_GET_BOOKING_DETAILS = Configs.CURRENT_BASE_URL + "api/getbookingdetails";
    /**
     * Last endpoint, and it follows the same rule: built from the base URL when the class
     * initializes.
     */
    public static final String API_HOST_ACCESS = Configs.CURRENT_BASE_URL + "api/hostaccess";
}
