// The endpoints of the MeetDoc backend stand-in: one handler per path the app calls, grouped by
// feature, each working on the tables of BackendServer.db (seeded from data.json). The contract is
// notes/api.md: form fields in; "status"/"message" plus string-typed values out; dates in epoch seconds.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Endpoints {

    private static final long DAY = 86400;
    private static final String[] WEEKDAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private final BackendServer s;
    private final JSONObject db;

    private Endpoints(BackendServer s) {
        this.s = s;
        this.db = s.db;
    }

    /** Resolves the seed's relative dates ("@day+2" = GMT midnight two days from today) and registers every path. */
    static void register(BackendServer s) throws JSONException {
        Endpoints e = new Endpoints(s);
        e.resolveDays(s.db);
        e.routes();
    }

    private void routes() {
        // account
        on("api/login", this::login);
        on("api/signup", this::signup);
        on("api/usersignup", this::signup);
        on("api/doctorsignup", this::doctorsignup);
        on("api/sociallogin", this::sociallogin);
        on("api/adddeviceid", this::adddeviceid);
        on("api/pushsignout", this::pushsignout);
        on("api/forgotpassword", this::forgotpassword);
        on("api/validateemail", this::validateemail);
        on("api/changepassword", this::changepassword);
        on("api/profile", this::profile);
        on("api/editprofile", this::editprofile);
        on("api/changeuserimage", this::changeuserimage);
        on("api/emailverification", this::emailverification);
        on("api/admindata", this::admindata);
        on("api/dashboard", this::dashboard);
        on("api/hostaccess", this::hostaccess);
        // doctors
        on("api/home", this::home);
        on("api/filter", this::filter);
        on("api/getdoctors", this::getdoctors);
        on("api/doctordetails", this::doctordetails);
        on("api/doctorprofile", this::doctorprofile);
        on("api/doctoreditprofile", this::doctoreditprofile);
        on("api/getillnesslist", this::getillnesslist);
        on("api/getdoctorillnesslist", this::getdoctorillnesslist);
        on("api/getspecialitylist", q -> list("specialities", "id", "name", "image"));
        on("api/getinsurancelist", q -> list("insurances", "id", "name", "sub_id"));
        on("api/gethospital", this::gethospital);
        on("api/hospitaldetails", this::hospitaldetails);
        on("api/addhospital", this::addhospital);
        on("api/sendlike", this::sendlike);
        on("api/getlikes", this::getlikes);
        on("api/reviewlist", this::reviewlist);
        // appointments, calls
        on("api/getslot", this::getslot);
        on("api/bookappointment", this::bookappointment);
        on("api/payment", this::payment);
        on("api/getbookings", this::getbookings);
        on("api/getbookingdetails", this::getbookingdetails);
        on("api/cancelbooking", this::cancelbooking);
        on("api/checkchatroom", this::checkchatroom);
        on("api/makecall", q -> call(q, "calling"));
        on("api/endcall", q -> call(q, "ended"));
        on("api/missedcall", q -> call(q, "missed"));
        // calendar, settings, currency, payouts
        on("api/getcalendarsetting", this::getcalendarsetting);
        on("api/setcalendarsetting", this::setcalendarsetting);
        on("api/changecalendarstatus", this::changecalendarstatus);
        on("api/getsettings", this::getsettings);
        on("api/setsettings", this::setsettings);
        on("api/getcurrencylist", this::getcurrencylist);
        on("api/changecurrency", this::changecurrency);
        on("api/gethostcountry", this::gethostcountry);
        on("api/createhostaccount", this::createhostaccount);
        on("api/transactionhistory", this::transactionhistory);
        // messages
        on("api/getmessages", this::getmessages);
        on("api/contacthost", this::contacthost);
        on("api/getconversation", this::getconversation);
        on("api/sendconversation", this::sendconversation);
        on("api/attachment", this::sendconversation);
        on("api/block", this::block);
        // prescriptions
        on("api/addprescription", this::addprescription);
        on("api/getprescription", this::getprescription);
        on("api/getmedicine", q -> ok("").put("data", t("medicines")));
        // listings (rental side)
        on("api/adminlistingproperties", this::adminlistingproperties);
        on("api/search", this::search);
        on("api/typesearch", this::typesearch);
        on("api/listdetail", this::listdetail);
        on("api/mylistings", this::mylistings);
        on("api/createlisting", this::createlisting);
        on("api/checkavailability", this::checkavailability);
        on("api/timezone", this::timezone);
        on("api/baseprice", this::baseprice);
        on("api/calendar", this::calendar);
        on("api/reservationipnprocess", this::reservationipnprocess);
        on("api/changereservestatus", this::changereservestatus);
        on("api/gettrips", q -> reservations(q, "host".equals(p(q, "type")) ? "host_id" : "guest_id"));
        on("api/getreservation", q -> reservations(q, "host_id"));
        on("api/getwishlists", this::getwishlists);
        on("api/createwishlist", this::createwishlist);
        on("api/addandremovewishlist", this::addandremovewishlist);
        on("api/getwishlistlisting", this::getwishlistlisting);
        // reviews, reports
        on("api/writereview", this::writereview);
        on("api/readreview", this::readreview);
        on("api/readhostreview", this::readhostreview);
        on("api/getreportlist", q -> ok("").put("result", rows("report_reasons", "report_id", "id", "report_name", "name", "type", "type")));
        on("api/reportuser", q -> report(q, "reportuser_id"));
        on("api/reportdoctor", q -> report(q, p(q, "doctor_id").isEmpty() ? "list_id" : "doctor_id"));
        // notifications, misc, uploads
        on("api/getnotifications", this::getnotifications);
        on("api/getadminmessages", this::getadminmessages);
        on("api/help", q -> ok("").put("result", rows("help", "help_id", "id", "title", "title", "main_content", "main_content", "sub_content", "sub_content")));
        on("api/sendinvitefriends", this::sendinvitefriends);
        on("imageuploadapi.php", this::imageupload);
        // Google web services
        s.on("maps/api/geocode/json", this::geocode);
        s.on("maps/api/place/autocomplete/json", this::autocomplete);
    }

    /** Registers a handler; a request from a blocked user_id gets status "error" (the app then logs out). */
    private void on(String path, BackendServer.Handler h) {
        s.on(path, q -> {
            JSONObject u = user(p(q, "user_id"));
            return u != null && u.optBoolean("blocked") ? o("status", "error", "message", "Your account has been blocked by the admin") : h.handle(q);
        });
    }

    // ================================================================ account

    private JSONObject login(Map<String, String> q) throws JSONException {
        JSONObject u = byEmail(p(q, "email"));
        if (u == null || u.optString("password").isEmpty() || !u.optString("password").equals(p(q, "password"))) {
            return fail("Invalid e-mail or password");
        }
        return u.optBoolean("blocked") ? o("status", "error", "message", "Your account has been blocked by the admin")
                : ok("Logged in successfully").put("result", userResult(u));
    }

    /** api/signup (LoginActivityTest) and api/usersignup: a new patient, refused for a known e-mail. */
    private JSONObject signup(Map<String, String> q) throws JSONException {
        if (p(q, "email").isEmpty() || p(q, "password").isEmpty()) {
            return fail("E-mail and password are required");
        }
        if (byEmail(p(q, "email")) != null) {
            return fail("This e-mail is already registered");
        }
        return ok("Registered successfully").put("result", userResult(newUser(q, "user")));
    }

    /** Doctor sign-up step 2: the step-1 fields plus hospital_id, speciality_id, languages. */
    private JSONObject doctorsignup(Map<String, String> q) throws JSONException {
        if (p(q, "email").isEmpty() || p(q, "password").isEmpty()) {
            return fail("E-mail and password are required");
        }
        if (byEmail(p(q, "email")) != null) {
            return fail("This e-mail is already registered");
        }
        JSONObject u = newUser(q, "doctor").put("first_name", p(q, "full_name")).put("phone", p(q, "phone_number")).put("country_code", p(q, "country"));
        JSONObject h = byId("hospitals", p(q, "hospital_id"));
        t("doctors").put(o("id", id(u), "speciality_ids", arr(ids(p(q, "speciality_id"))), "hospital_id", p(q, "hospital_id"),
                "languages", names(p(q, "languages")), "insurance_ids", new JSONArray(), "illness_ids", new JSONArray(),
                "qualification", p(q, "qualification"), "register_number", "", "skills", "", "bio_description", "",
                "location", str(h, "address"), "latitude", str(h, "latitude"), "longitude", str(h, "longitude"),
                "portfolio_images", new JSONArray(), "consult_fees", "0", "currency_id", "1", "booking_type", "instant",
                "consult_time", "30", "slots", new JSONArray(), "holiday", new JSONArray(), "offdate", new JSONArray(),
                "policy_id", "1", "calendar", "false"));
        return ok("Registered successfully").put("result", userResult(u));
    }

    /** Google sign-in: found by social id, then by e-mail, else created. */
    private JSONObject sociallogin(Map<String, String> q) throws JSONException {
        JSONObject u = p(q, "id").isEmpty() ? null : s.find("users", "social_id", p(q, "id"));
        if (u == null) {
            u = byEmail(p(q, "email"));
        }
        if (u == null) {
            if (p(q, "email").isEmpty()) {
                return fail("The Google account has no e-mail");
            }
            u = newUser(q, "user").put("email_verified", "true").put("user_image", p(q, "image_url"));
        }
        if (u.optBoolean("blocked")) {
            return o("status", "error", "message", "Your account has been blocked by the admin");
        }
        u.put("social_id", p(q, "id")).put("social_type", p(q, "type"));
        return ok("Logged in successfully").put("result", userResult(u).put("message", "Welcome " + name(u)));
    }

    private JSONObject adddeviceid(Map<String, String> q) throws JSONException {
        removeWhere("devices", "device_id", p(q, "device_id"));
        t("devices").put(o("user_id", p(q, "user_id"), "device_token", p(q, "device_token"), "device_id", p(q, "device_id"),
                "device_type", p(q, "device_type"), "device_mode", p(q, "device_mode")));
        return ok("Device registered");
    }

    private JSONObject pushsignout(Map<String, String> q) throws JSONException {
        return ok(removeWhere("devices", "device_id", p(q, "device_id")) + " device(s) signed out");
    }

    private JSONObject forgotpassword(Map<String, String> q) throws JSONException {
        JSONObject u = byEmail(p(q, "email"));
        String type = p(q, "type");
        if (u == null || (type.matches("user|doctor") && !type.equals(u.optString("user_type")))) {
            return fail("No account found with this e-mail");
        }
        u.put("reset_requested", String.valueOf(now()));
        return ok("A link to reset your password has been sent to your e-mail");
    }

    private JSONObject validateemail(Map<String, String> q) throws JSONException {
        return byEmail(p(q, "email")) != null ? fail("This e-mail is already registered") : ok("E-mail is available");
    }

    private JSONObject changepassword(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        if (u == null) {
            return fail("User not found");
        }
        if (!u.optString("password").equals(p(q, "old_password"))) {
            return fail("The old password is incorrect");
        }
        if (q.getOrDefault("new_password", "").length() < 6) {
            return fail("The new password must have at least 6 characters");
        }
        u.put("password", q.get("new_password"));
        return ok("Password changed successfully");
    }

    /** A profile: host_id's when given, else user_id's own. */
    private JSONObject profile(Map<String, String> q) throws JSONException {
        String viewer = p(q, "user_id");
        JSONObject u = user(p(q, "host_id").isEmpty() ? viewer : p(q, "host_id"));
        if (u == null) {
            return fail("User not found");
        }
        List<JSONObject> reviews = newestFirst(where("reviews", "host_id", id(u)), "date");
        JSONObject last = reviews.isEmpty() ? new JSONObject() : reviews.get(0);
        JSONObject reviewer = user(last.optString("user_id"));
        JSONObject report = reportOf(viewer, "reportuser_id", id(u));
        JSONObject r = copy(u, new JSONObject(), "last_name", "about_me", "school", "work", "location", "gender", "date_of_birth",
                "email", "phone", "timezone_id", "country_id", "address_one", "address_two", "city", "state", "zipcode");
        r.put("user_id", id(u)).put("full_name", u.optString("first_name")).put("user_type", u.optString("user_type"))
                .put("member_from", fmt(lng(u.optString("created")), "MMMM yyyy"))
                .put("phone_verified", bool(u.optBoolean("phone_verified"))).put("email_verified", bool(u.optBoolean("email_verified")))
                .put("report_id", str(report, "id")).put("user_image", avatar(u.optString("user_image")))
                .put("total_review", String.valueOf(reviews.size())).put("average_rating", rating(reviews))
                .put("reviewer_name", name(reviewer)).put("reviewer_image", avatar(str(reviewer, "user_image")))
                .put("review_date", last.optString("date")).put("user_review", last.optString("review"))
                .put("timezone", str(byId("timezones", u.optString("timezone_id")), "zone"))
                .put("emergency_contact", u.has("emergency") ? u.getJSONObject("emergency") : o("name", "", "email", "", "phone", "", "relationship", ""));
        JSONArray languages = new JSONArray();
        for (String name : strings(u.optJSONArray("languages"))) {
            languages.put(o("name", name));
        }
        JSONArray listings = new JSONArray();
        for (JSONObject l : listings()) {
            if (id(u).equals(l.optString("user_id"))) {
                listings.put(listingCard(l, viewer));
            }
        }
        return ok("").put("result", r.put("languages", languages).put("host_listing", listings));
    }

    /** Partial update: only the fields sent change. */
    private JSONObject editprofile(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        if (u == null) {
            return fail("User not found");
        }
        for (String key : new String[]{"last_name", "about_me", "school", "work", "location", "gender", "date_of_birth", "phone",
                "timezone_id", "country_id", "address_one", "address_two", "city", "state", "zipcode"}) {
            if (q.containsKey(key)) {
                u.put(key, p(q, key));
            }
        }
        if (q.containsKey("full_name")) {
            u.put("first_name", p(q, "full_name"));
        }
        if (q.containsKey("phone_verified")) {
            u.put("phone_verified", p(q, "phone_verified").matches("1|true"));
        }
        if (q.containsKey("languages")) {
            u.put("languages", names(p(q, "languages")));
        }
        if (q.containsKey("emergency_name")) {
            u.put("emergency", o("name", p(q, "emergency_name"), "email", p(q, "emergency_email"),
                    "phone", p(q, "emergency_phone"), "relationship", p(q, "emergency_relationship")));
        }
        return ok("Profile updated");
    }

    private JSONObject changeuserimage(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        if (u == null) {
            return fail("User not found");
        }
        u.put("user_image", p(q, "user_image"));
        return ok("Profile image updated").put("user_image", img(p(q, "user_image")));
    }

    private JSONObject emailverification(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        if (u == null) {
            return fail("User not found");
        }
        u.put("verification_sent", String.valueOf(now()));
        return ok("A verification mail has been sent to " + u.optString("email"));
    }

    /** Site texts and support contact, plus the doctor dashboard flags and counters for a user_id. */
    private JSONObject admindata(Map<String, String> q) throws JSONException {
        JSONObject a = db.getJSONObject("admin");
        JSONObject r = copy(a, new JSONObject(), "main_content", "sub_content", "address", "phone", "email");
        JSONObject u = user(p(q, "user_id"));
        if (u != null) {
            JSONObject d = doctor(id(u));
            int unread = 0, notes = 0, bookings = 0;
            for (JSONObject m : all("messages")) {
                unread += id(u).equals(m.optString("receiver_id")) && !m.optBoolean("read") ? 1 : 0;
            }
            for (JSONObject n : where("notifications", "user_id", id(u))) {
                notes += n.optBoolean("read") ? 0 : 1;
            }
            for (JSONObject b : where("bookings", d != null ? "doctor_id" : "user_id", id(u))) {
                bookings += !previous(b) ? 1 : 0;
            }
            for (JSONObject res : where("reservations", "host_id", id(u))) {
                bookings += "Accepted".equals(res.optString("status")) ? 1 : 0;
            }
            r.put("hospital_status", bool(d == null || "approved".equals(str(byId("hospitals", d.optString("hospital_id")), "status"))))
                    .put("isCalendar", bool(d != null && d.optBoolean("calendar")))
                    .put("ispayout", bool(s.find("payouts", "user_id", id(u)) != null))
                    .put("message_count", String.valueOf(unread)).put("notification_count", String.valueOf(notes))
                    .put("booking_count", String.valueOf(bookings))
                    .put("review_count", String.valueOf(where("reviews", d != null ? "doctor_id" : "host_id", id(u)).size()))
                    .put("consult_fees", str(d, "consult_fees"));
        }
        return ok("").put("result", r);
    }

    private JSONObject dashboard(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        JSONObject payout = u == null ? null : s.find("payouts", "user_id", id(u));
        return ok("").put("result", o("email_verified", bool(u != null && u.optBoolean("email_verified")), "paypal_id", str(payout, "account_no")));
    }

    private JSONObject hostaccess(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        return u == null || u.optBoolean("host_blocked") ? fail("Hosting is disabled for your account") : ok("Hosting allowed");
    }

    // ================================================================ doctors

    /** Doctor home (specialities with their doctors, paged) and listing home (result) in one body. */
    private JSONObject home(Map<String, String> q) throws JSONException {
        String viewer = p(q, "user_id");
        JSONArray specialities = new JSONArray();
        for (JSONObject sp : page(all("specialities"), q, 10)) {
            JSONArray doctors = new JSONArray();
            for (JSONObject d : all("doctors")) {
                if (has(d.optJSONArray("speciality_ids"), id(sp))) {
                    doctors.put(doctorCard(d, viewer));
                }
            }
            specialities.put(o("speciality_id", id(sp), "speciality_name", sp.optString("name"), "speciality_image", img(sp.optString("image")),
                    "total_listcount", doctors.length(), "doctors", doctors));
        }
        JSONObject u = user(viewer);
        JSONObject currency = byId("currencies", u == null ? "1" : u.optString("currency_id", "1"));
        List<JSONObject> featured = typeList("featured"), recent = typeList("recent"), popular = typeList("traverse"), viewed = new ArrayList<>();
        for (String lid : strings(u == null ? null : u.optJSONArray("viewed"))) {
            if (byId("listings", lid) != null) {
                viewed.add(0, byId("listings", lid));
            }
        }
        JSONArray destinations = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject l : listings()) {
            JSONObject c = byId("countries", l.optString("country_id"));
            if (c != null && seen.add(id(c))) {
                destinations.put(o("country_id", id(c), "country_name", c.optString("name"), "image", img(c.optString("image"))));
            }
        }
        JSONObject banner = new JSONObject(db.optJSONObject("banner") == null ? "{}" : db.getJSONObject("banner").toString());
        JSONObject result = o("banner", banner.put("banner_image", img(banner.optString("image"))), "recent_view", cards(viewed, 8, viewer),
                "recently_added", cards(recent, 8, viewer), "featured_listing", cards(featured, 8, viewer),
                "popular_listing", cards(popular, 8, viewer), "popular_destination", destinations,
                "default_currency", str(currency, "symbol"), "default_currency_code", str(currency, "code"),
                "email_verified", bool(u != null && u.optBoolean("email_verified")), "featured_listing_count", featured.size(),
                "popular_listing_count", popular.size(), "recent_listing_count", recent.size());
        return ok("").put("specialities", specialities).put("result", result);
    }

    /** Doctors of one speciality, paged. */
    private JSONObject filter(Map<String, String> q) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : all("doctors")) {
            if (anyId(p(q, "speciality_id")) || has(d.optJSONArray("speciality_ids"), p(q, "speciality_id"))) {
                found.add(d);
            }
        }
        return ok("").put("doctors", doctorCards(page(found, q, 15), p(q, "user_id"))).put("total_listcount", String.valueOf(found.size()));
    }

    /** The doctor search: every non-empty filter field narrows the list. */
    private JSONObject getdoctors(Map<String, String> q) throws JSONException {
        String text = p(q, "search").toLowerCase(), gender = p(q, "gender");
        Set<String> illnesses = ids(p(q, "illness_id"));
        Set<String> languages = new LinkedHashSet<>();
        for (String l : strings(names(p(q, "doctor_language")))) {
            languages.add(l.toLowerCase());
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : all("doctors")) {
            JSONObject u = user(id(d));
            String words = (name(u) + " " + specialityNames(d) + " " + str(byId("hospitals", d.optString("hospital_id")), "name")).toLowerCase();
            Set<String> spoken = new LinkedHashSet<>();
            for (String l : strings(d.optJSONArray("languages"))) {
                spoken.add(l.toLowerCase());
            }
            spoken.retainAll(languages);
            boolean match = (anyId(p(q, "speciality_id")) || has(d.optJSONArray("speciality_ids"), p(q, "speciality_id")))
                    && words.contains(text)
                    && (anyId(p(q, "insurance_id")) || has(d.optJSONArray("insurance_ids"), p(q, "insurance_id")))
                    && (illnesses.isEmpty() || !intersect(d.optJSONArray("illness_ids"), illnesses).isEmpty())
                    && (languages.isEmpty() || !spoken.isEmpty())
                    && (gender.isEmpty() || gender.equalsIgnoreCase(str(u, "gender")))
                    && (!"true".equals(p(q, "isVideovisit")) || video(d))
                    && (!"true".equals(p(q, "isNearby")) || km(num(p(q, "latitude")), num(p(q, "longitude")), num(d.optString("latitude")), num(d.optString("longitude"))) <= 50)
                    && (p(q, "availability").isEmpty() || worksOn(d, lng(p(q, "availability"))));
            if (match) {
                found.add(d);
            }
        }
        return ok("").put("result", doctorCards(page(found, q, 15), p(q, "user_id"))).put("result_count", String.valueOf(found.size()));
    }

    private JSONObject doctordetails(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "doctor_id"));
        if (d == null) {
            return fail("Doctor not found");
        }
        String viewer = p(q, "user_id");
        JSONObject u = user(id(d)), h = byId("hospitals", d.optString("hospital_id")), c = byId("currencies", d.optString("currency_id"));
        JSONObject r = copy(d, doctorCard(d, viewer), "bio_description", "qualification", "register_number", "skills", "booking_type",
                "consult_fees", "consult_time", "hospital_id", "latitude", "longitude", "offdate", "languages", "holiday");
        JSONArray reviews = new JSONArray(), portfolio = new JSONArray();
        for (JSONObject rv : newestFirst(where("reviews", "doctor_id", id(d)), "date")) {
            reviews.put(doctorReview(rv));
        }
        for (String image : strings(d.optJSONArray("portfolio_images"))) {
            portfolio.put(o("name", image, "image", img(image)));
        }
        return ok("").put("result", r.put("gender", str(u, "gender")).put("location", d.optString("location", str(h, "address")))
                .put("share_url", db.getJSONObject("admin").optString("site_url") + "doctor/" + id(d))
                .put("report_id", str(reportOf(viewer, "doctor_id", id(d)), "id")).put("slot_bookingtype", slotBookingType(d))
                .put("currency_value", str(c, "symbol")).put("currency_code", str(c, "code")).put("hospital_name", str(h, "name"))
                .put("insurancelist", named("insurances", d.optJSONArray("insurance_ids"))).put("reviews", reviews)
                .put("portfolio_images", portfolio).put("speciality", specialities(d)).put("email", str(u, "email")).put("phone", str(u, "phone")));
    }

    /** The signed-in doctor's own profile: the details page plus account fields. */
    private JSONObject doctorprofile(Map<String, String> q) throws JSONException {
        q.put("doctor_id", p(q, "user_id"));
        JSONObject r = doctordetails(q);
        JSONObject u = user(p(q, "user_id"));
        if (r.has("result")) {
            r.getJSONObject("result").put("full_name", str(u, "first_name")).put("illnesses", named("illnesses", doctor(id(u)).optJSONArray("illness_ids")));
        }
        return r;
    }

    private JSONObject doctoreditprofile(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "user_id")), u = user(p(q, "user_id"));
        if (d == null) {
            return fail("Doctor not found");
        }
        for (String key : new String[]{"qualification", "bio_description", "skills", "register_number", "hospital_id", "location", "latitude", "longitude", "consult_fees"}) {
            if (q.containsKey(key)) {
                d.put(key, p(q, key));
            }
        }
        for (String[] key : new String[][]{{"speciality_id", "speciality_ids"}, {"insurance_id", "insurance_ids"}, {"illness_id", "illness_ids"}}) {
            if (q.containsKey(key[0])) {
                d.put(key[1], arr(ids(p(q, key[0]))));
            }
        }
        if (q.containsKey("languages")) {
            d.put("languages", names(p(q, "languages")));
        }
        for (String[] key : new String[][]{{"full_name", "first_name"}, {"gender", "gender"}, {"phone", "phone"}, {"user_image", "user_image"}}) {
            if (q.containsKey(key[0])) {
                u.put(key[1], p(q, key[0]));
            }
        }
        return ok("Profile updated");
    }

    private JSONObject getillnesslist(Map<String, String> q) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject i : all("illnesses")) {
            if (anyId(p(q, "speciality_id")) || i.optString("speciality_id").equals(p(q, "speciality_id"))) {
                r.put(o("id", id(i), "name", i.optString("name")));
            }
        }
        return ok("").put("result", r);
    }

    /**
     * Illnesses that the doctors (of the specialities, or the doctor_id given) treat. speciality_id is one id
     * or, from the booking screen, the JSON array text of the doctor's speciality ids (["1","2"]).
     */
    private JSONObject getdoctorillnesslist(Map<String, String> q) throws JSONException {
        Set<String> specialities = ids(p(q, "speciality_id"));
        boolean anySpeciality = specialities.isEmpty() || specialities.contains("0");
        Set<String> treated = new LinkedHashSet<>();
        for (JSONObject d : all("doctors")) {
            if (p(q, "doctor_id").isEmpty() ? anySpeciality || !intersect(d.optJSONArray("speciality_ids"), specialities).isEmpty()
                    : id(d).equals(p(q, "doctor_id"))) {
                treated.addAll(strings(d.optJSONArray("illness_ids")));
            }
        }
        JSONArray r = new JSONArray();
        for (JSONObject i : objects(named("illnesses", arr(treated)))) {
            if (anySpeciality || specialities.contains(str(byId("illnesses", id(i)), "speciality_id"))) {
                r.put(i);
            }
        }
        return ok("").put("result", r);
    }

    private JSONObject gethospital(Map<String, String> q) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject h : where("hospitals", "status", "approved")) {
            r.put(o("id", id(h), "name", h.optString("name"), "address", h.optString("address")));
        }
        return ok("").put("result", r);
    }

    private JSONObject hospitaldetails(Map<String, String> q) throws JSONException {
        JSONObject h = byId("hospitals", p(q, "hospital_id"));
        if (h == null) {
            return fail("Hospital not found");
        }
        JSONArray doctors = new JSONArray();
        for (JSONObject d : where("doctors", "hospital_id", id(h))) {
            doctors.put(doctorCard(d, p(q, "user_id")));
        }
        JSONObject r = copy(h, o("hospital_id", id(h), "hospital_name", h.optString("name"), "hospital_image", img(h.optString("image"))),
                "address", "phone", "email", "description", "latitude", "longitude", "status");
        return ok("").put("result", r.put("doctors", doctors));
    }

    /** A doctor adds a hospital (pending until the admin approves) and moves to it. */
    private JSONObject addhospital(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "user_id"));
        String name = p(q, "hospital_name").isEmpty() ? p(q, "name") : p(q, "hospital_name");
        if (d == null || name.isEmpty()) {
            return fail(d == null ? "Doctor not found" : "Hospital name is required");
        }
        JSONObject h = o("id", s.nextId("hospitals"), "name", name, "address", p(q, "address"), "phone", p(q, "phone"), "email", p(q, "email"),
                "description", p(q, "description"), "latitude", p(q, "latitude"), "longitude", p(q, "longitude"), "image", "", "status", "pending");
        t("hospitals").put(h);
        d.put("hospital_id", id(h));
        return ok("Hospital added; it is shown once the admin approves it").put("result", o("hospital_id", id(h), "hospital_name", name));
    }

    /** Toggles a like; the app reads the outcome from the message text only. */
    private JSONObject sendlike(Map<String, String> q) throws JSONException {
        if (user(p(q, "user_id")) == null || doctor(p(q, "doctor_id")) == null) {
            return fail("Doctor not found");
        }
        if (liked(p(q, "user_id"), p(q, "doctor_id"))) {
            JSONArray likes = t("likes");
            for (int i = likes.length() - 1; i >= 0; i--) {
                if (likes.getJSONObject(i).optString("user_id").equals(p(q, "user_id")) && likes.getJSONObject(i).optString("doctor_id").equals(p(q, "doctor_id"))) {
                    likes.remove(i);
                }
            }
            return ok("Unliked successfully");
        }
        t("likes").put(o("user_id", p(q, "user_id"), "doctor_id", p(q, "doctor_id"), "date", now()));
        return ok("Liked successfully");
    }

    private JSONObject getlikes(Map<String, String> q) throws JSONException {
        List<JSONObject> doctors = new ArrayList<>();
        for (JSONObject like : newestFirst(where("likes", "user_id", p(q, "user_id")), "date")) {
            if (doctor(like.optString("doctor_id")) != null) {
                doctors.add(doctor(like.optString("doctor_id")));
            }
        }
        return ok("").put("result", doctorCards(page(doctors, q, 35), p(q, "user_id")));
    }

    private JSONObject reviewlist(Map<String, String> q) throws JSONException {
        List<JSONObject> reviews = where("reviews", "doctor_id", p(q, "doctor_id"));
        JSONArray r = new JSONArray();
        for (JSONObject rv : page(newestFirst(reviews, "date"), q, 10)) {
            r.put(doctorReview(rv));
        }
        return ok("").put("average_rating", rating(reviews)).put("total_review", String.valueOf(reviews.size())).put("result", r);
    }

    // ================================================================ appointments, calls

    /** The doctor's times on a day (consult_time steps through each slot of the type, isbooked "true" when taken) and the prices. */
    private JSONObject getslot(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "doctor_id"));
        if (d == null) {
            return fail("Doctor not found");
        }
        long date = lng(p(q, "date"));
        int step = Math.max(5, (int) num(d.optString("consult_time", "30")));
        JSONArray times = new JSONArray();
        for (JSONObject slot : worksOn(d, date) ? objects(d.optJSONArray("slots")) : new ArrayList<JSONObject>()) {
            if (!p(q, "type").isEmpty() && !p(q, "type").equals(slot.optString("type"))) {
                continue;
            }
            for (int m = minutes(slot.optString("slot_fromtime")); m + step <= minutes(slot.optString("slot_totime")); m += step) {
                String start = String.format(Locale.US, "%02d:%02d", m / 60, m % 60), end = String.format(Locale.US, "%02d:%02d", (m + step) / 60, (m + step) % 60);
                times.put(o("starttime", start, "endtime", end, "type", slot.optString("type"), "isbooked", bool(bookingAt(id(d), date, start, "") != null)));
            }
        }
        JSONObject c = byId("currencies", d.optString("currency_id")), a = db.getJSONObject("admin");
        double fee = num(d.optString("consult_fees")), site = Math.round(fee * num(a.optString("site_fee_percent")) / 100), tax = Math.round(fee * num(a.optString("tax_percent")) / 100);
        return ok(times.length() == 0 ? "No slots on this day" : "").put("result", o("stripe_publishkey", a.optString("stripe_publishkey"),
                "doctor_id", id(d), "date", date, "consult_time", step, "booking_type", d.optString("booking_type"), "doctor_fees", money(fee),
                "sitefees", money(site), "tax", money(tax), "grand_total", money(fee + site + tax), "price", money(fee), "paymentprice", money(fee + site + tax),
                "currency", str(c, "symbol"), "currencycode", str(c, "code"), "convertedcurrencycode", str(c, "code"), "usercurrencyrate", str(c, "code"),
                "doctorcurrencyrate", str(c, "code"), "cancelpercentage", str(byId("policies", d.optString("policy_id")), "percentage"), "slots", times));
    }

    /** A new appointment: "accepted" when instant, "pending" when it is a request; a taken time is refused. */
    private JSONObject bookappointment(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "doctor_id")), u = user(p(q, "user_id"));
        if (d == null || u == null) {
            return fail("Doctor or user not found");
        }
        long date = lng(p(q, "date"));
        // HomeFragment's instant free video call (grand_total 0) is each patient's own: only his own call takes its time.
        JSONObject taken = bookingAt(id(d), date, p(q, "time"), "0".equals(p(q, "grand_total")) ? id(u) : "");
        if (taken != null) {
            return taken.optString("user_id").equals(id(u)) ? fail("You have already booked this time").put("bookingid", id(taken)) : fail("This time is already booked");
        }
        String type = p(q, "booking_type").isEmpty() ? d.optString("booking_type") : p(q, "booking_type");
        JSONObject c = byId("currencies", d.optString("currency_id"));
        JSONObject b = o("id", s.nextId("bookings"), "user_id", id(u), "doctor_id", id(d), "date", date, "time", p(q, "time"),
                "slot_type", p(q, "slot_bookingtype").isEmpty() ? "videovisit" : p(q, "slot_bookingtype"), "booking_type", type,
                "status", "instant".equals(type) ? "accepted" : "pending", "paytoken", p(q, "paytoken"),
                "illness_ids", arr(ids(p(q, "illness_id"))), "doctor_fees", or(p(q, "doctor_fees"), d.optString("consult_fees")),
                "sitefees", or(p(q, "sitefees"), "0"), "tax", or(p(q, "tax"), "0"), "grand_total", or(p(q, "grand_total"), d.optString("consult_fees")),
                "currency", or(p(q, "currency"), str(c, "symbol")), "currencycode", or(p(q, "currencycode"), str(c, "code")),
                "timezone", p(q, "timezone"), "policy_id", d.optString("policy_id"), "created", now());
        t("bookings").put(b);
        chatFor(id(u), id(d), id(b), "");
        notify(id(d), id(u), "instant".equals(type) ? "accepted" : "request", "booked an appointment", b, "");
        return ok("instant".equals(type) ? "Appointment booked successfully" : "Your request has been sent to the doctor").put("bookingid", id(b));
    }

    /** Pays an accepted request booking. */
    private JSONObject payment(Map<String, String> q) throws JSONException {
        JSONObject b = byId("bookings", p(q, "booking_id"));
        if (b == null || !b.optString("user_id").equals(p(q, "user_id"))) {
            return fail("Booking not found");
        }
        if (p(q, "paytoken").isEmpty() || !"accepted".equals(b.optString("status")) || !b.optString("paytoken").isEmpty()) {
            return fail(p(q, "paytoken").isEmpty() ? "Payment failed" : "This booking cannot be paid now");
        }
        b.put("paytoken", p(q, "paytoken")).put("paid", now());
        return ok("Payment successful");
    }

    /** Bookings of user_id as patient (type user) or doctor (type doctor); current or previous. */
    private JSONObject getbookings(Map<String, String> q) throws JSONException {
        boolean previous = "previous".equals(p(q, "booking_type"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : where("bookings", "doctor".equals(p(q, "type")) ? "doctor_id" : "user_id", p(q, "user_id"))) {
            if (previous(b) == previous) {
                found.add(b);
            }
        }
        found.sort((x, y) -> Long.compare(when(x), when(y)) * (previous ? -1 : 1));
        JSONArray r = new JSONArray();
        for (JSONObject b : page(found, q, 50)) {
            r.put(bookingRow(b, p(q, "user_id")));
        }
        return ok("").put("result", r);
    }

    /**
     * An appointment (booking_id: result is a one-row array) or a listing reservation / inquiry (result object). The
     * "id" of an inquiry is what the screen was opened with: the conversation id from the guest inbox (ProceedToPay
     * also opens that conversation with it), or the reservation id from the trips list.
     */
    private JSONObject getbookingdetails(Map<String, String> q) throws JSONException {
        if (!p(q, "booking_id").isEmpty()) {
            JSONObject b = byId("bookings", p(q, "booking_id"));
            return b == null ? fail("Booking not found") : ok("").put("result", new JSONArray().put(bookingRow(b, p(q, "user_id"))));
        }
        JSONObject r;
        if (p(q, "list_id").isEmpty()) {
            r = reservationOfChat(p(q, "id"), p(q, "user_id"));
            if (r == null) {
                r = byId("reservations", p(q, "id"));
            }
        } else {
            JSONObject l = byId("listings", p(q, "list_id"));
            r = l == null ? null : o("id", "", "list_id", id(l), "guest_id", p(q, "user_id"), "host_id", l.optString("user_id"),
                    "start_date", mdy(p(q, "start_date")), "end_date", mdy(p(q, "end_date")), "guest_count", or(p(q, "guest_count"), "1"),
                    "booking_timing", p(q, "booking_timing"), "status", "Reservation", "type", "reservation", "date", now());
        }
        return r == null ? fail("Reservation not found") : ok("").put("result", reservationRow(r, p(q, "user_id")));
    }

    /** The patient cancels; the doctor accepts, declines (also an accepted booking) or cancels. */
    private JSONObject cancelbooking(Map<String, String> q) throws JSONException {
        JSONObject b = byId("bookings", p(q, "booking_id"));
        String status = p(q, "status"), uid = p(q, "user_id");
        if (b == null) {
            return fail("Booking not found");
        }
        boolean doctor = uid.equals(b.optString("doctor_id")), patient = uid.equals(b.optString("user_id"));
        String now = b.optString("status");
        boolean allowed = "cancelled".equals(status) ? (doctor || patient) && now.matches("pending|accepted")
                : doctor && ("pending".equals(now) && status.matches("accepted|declined") || "accepted".equals(now) && "declined".equals(status));
        if (!allowed) {
            return fail("This booking is " + now + " and cannot be " + status);
        }
        b.put("status", status).put("updated", now());
        notify(doctor ? b.optString("user_id") : b.optString("doctor_id"), uid, status, status + " the appointment", b, "");
        return ok("Booking " + status);
    }

    /** The first caller of a booking's room creates it, the other joins. */
    private JSONObject checkchatroom(Map<String, String> q) throws JSONException {
        JSONObject b = byId("bookings", p(q, "chat_id"));
        if (b == null) {
            return fail("Booking not found");
        }
        String status = b.has("room_by") && !b.optString("room_by").equals(p(q, "senderId")) ? "join" : "create";
        b.put("room_by", b.optString("room_by", p(q, "senderId")));
        return ok("").put("call_status", status).put("room_id", id(b));
    }

    /** makecall / endcall / missedcall: the call log of a room. */
    private JSONObject call(Map<String, String> q, String status) throws JSONException {
        JSONObject c = s.find("calls", "room_id", p(q, "room_id"));
        if (c == null || "calling".equals(status)) {
            c = o("id", s.nextId("calls"), "room_id", p(q, "room_id"), "sender_id", p(q, "senderId"), "receiver_id", p(q, "receiverId"),
                    "platform", p(q, "platform"), "date", now());
            t("calls").put(c);
        }
        c.put("status", status);
        if (!"calling".equals(status) && byId("bookings", p(q, "room_id")) != null) {
            byId("bookings", p(q, "room_id")).remove("room_by");
        }
        if ("missed".equals(status)) {
            notify(c.optString("receiver_id"), c.optString("sender_id"), "message", "Missed video call", byId("bookings", p(q, "room_id")), "");
        }
        return ok("Call " + status);
    }

    // ================================================================ calendar, settings, currency, payouts

    private JSONObject getcalendarsetting(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "user_id"));
        if (d == null) {
            return fail("Only doctors have a calendar");
        }
        if (!d.optBoolean("calendar") && objects(d.optJSONArray("slots")).isEmpty()) {
            return ok("No calendar settings yet");
        }
        Set<String> booked = new LinkedHashSet<>();
        for (JSONObject b : where("bookings", "doctor_id", id(d))) {
            if (!previous(b)) {
                booked.add(b.optString("date"));
            }
        }
        JSONObject policy = byId("policies", d.optString("policy_id"));
        return ok("").put("result", copy(d, o("dayoff", "false", "booked_dates", arr(booked), "policy_name", str(policy, "name")),
                "booking_type", "slots", "offdate", "consult_time", "consult_fees", "holiday", "policy_id", "currency_id"));
    }

    /** Full save (dayoff "false") replaces everything but the off dates; dayoff "true" replaces only them. */
    private JSONObject setcalendarsetting(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "user_id"));
        if (d == null) {
            return fail("Only doctors have a calendar");
        }
        if ("true".equals(p(q, "dayoff"))) {
            d.put("offdate", list(p(q, "offdate")));
            return ok("Days off saved");
        }
        JSONArray slots = list(p(q, "slots"));
        if (slots.length() == 0 || p(q, "consult_time").isEmpty()) {
            return fail("Add at least one slot and the consultation time");
        }
        d.put("booking_type", p(q, "booking_type")).put("slots", slots).put("consult_time", p(q, "consult_time"))
                .put("consult_fees", p(q, "consult_fees")).put("holiday", list(p(q, "holiday"))).put("policy_id", p(q, "policy_id"))
                .put("timezone", p(q, "timezone")).put("calendar", true);
        return ok("Calendar settings saved");
    }

    private JSONObject changecalendarstatus(Map<String, String> q) throws JSONException {
        JSONObject d = doctor(p(q, "user_id"));
        if (d == null) {
            return fail("Only doctors have a calendar");
        }
        d.put("calendar", p(q, "status").matches("1|true|enable|active"));
        return ok(d.optBoolean("calendar") ? "Calendar activated" : "Calendar deactivated");
    }

    private JSONObject getsettings(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        return u == null ? fail("User not found") : ok("").put("result", settings(u));
    }

    /** "1" = on ("enable"), anything else off. */
    private JSONObject setsettings(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        if (u == null) {
            return fail("User not found");
        }
        JSONObject set = settings(u);
        for (Iterator<String> it = set.keys(); it.hasNext(); ) {
            String key = it.next();
            if (q.containsKey(key)) {
                set.put(key, p(q, key).matches("1|true|enable") ? "enable" : "disable");
            }
        }
        u.put("settings", set);
        return ok("Settings saved");
    }

    private JSONObject getcurrencylist(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        return ok("").put("default_currency", u == null ? "1" : u.optString("currency_id", "1")).put("currencylist",
                rows("currencies", "currency_id", "id", "currency_name", "name", "currency_symbol", "symbol", "currency_code", "code",
                        "country_name", "country_name", "country_code", "country_code", "minimum_amount", "minimum_amount"));
    }

    /** The user's currency (and a doctor's fee currency). */
    private JSONObject changecurrency(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id")), c = byId("currencies", p(q, "currency_id"));
        if (u == null || c == null) {
            return fail("Unknown currency");
        }
        u.put("currency_id", id(c));
        if (doctor(id(u)) != null) {
            doctor(id(u)).put("currency_id", id(c));
        }
        return ok("Currency changed to " + c.optString("code"));
    }

    private JSONObject gethostcountry(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        if (u == null) {
            return fail("User not found");
        }
        JSONObject payout = s.find("payouts", "user_id", id(u));
        JSONObject r = payout == null ? new JSONObject() : new JSONObject(payout.toString());
        return ok("").put("result", r.put("email", u.optString("email")).put("country",
                rows("countries", "country_name", "name", "country_code", "code", "currency_code", "currency_code")));
    }

    /** Creates or replaces the payout account; admindata ispayout is then "true". */
    private JSONObject createhostaccount(Map<String, String> q) throws JSONException {
        if (user(p(q, "user_id")) == null || p(q, "country_code").isEmpty()) {
            return fail("Country is required");
        }
        removeWhere("payouts", "user_id", p(q, "user_id"));
        JSONObject payout = new JSONObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            payout.put(e.getKey(), e.getValue());
        }
        payout.put("account_status", "pending").put("documentstatus", "pending").put("payout_status", "enabled")
                .put("payout_schedule", "weekly").put("charges_enabled", "true").put("stripe_pending", "").put("stripe_doc_reason", "");
        t("payouts").put(payout);
        return ok("Payout account saved");
    }

    /**
     * Paid appointments and reservations of the user, one TransactionHistory tab each: option 0 = completed (past),
     * 1 = pending (upcoming), 2 = other (cancelled or declined, refunded).
     */
    private JSONObject transactionhistory(Map<String, String> q) throws JSONException {
        String uid = p(q, "user_id");
        String option = or(p(q, "option"), "1");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : all("bookings")) {
            String tab = b.optString("status").matches("cancelled|declined|refunded") ? "2" : previous(b) ? "0" : "1";
            if ((uid.equals(b.optString("user_id")) || uid.equals(b.optString("doctor_id"))) && !b.optString("paytoken").isEmpty() && tab.equals(option)) {
                JSONObject other = user(uid.equals(b.optString("user_id")) ? b.optString("doctor_id") : b.optString("user_id"));
                found.add(o("order_id", id(b), "booking_id", id(b), "ordered_date", b.optString("created"), "date", b.optString("date"),
                        "doctor_name", name(user(b.optString("doctor_id"))), "user_name", name(other), "currency", b.optString("currency"),
                        "currency_code", b.optString("currencycode"), "currency_symbol", b.optString("currency"), "grand_total", b.optString("grand_total"),
                        "status", b.optString("status"), "payout_status", payoutStatus(tab), "transaction_id", b.optString("paytoken")));
            }
        }
        for (JSONObject r : all("reservations")) {
            String tab = r.optString("status").matches("(?i)cancelled|declined") ? "2" : lng(r.optString("end_date")) < now() ? "0" : "1";
            if ((uid.equals(r.optString("guest_id")) || uid.equals(r.optString("host_id"))) && !r.optString("paytoken").isEmpty() && tab.equals(option)) {
                JSONObject row = reservationRow(r, uid);
                found.add(o("order_id", id(r), "ordered_date", r.optString("date"), "date", r.optString("start_date"), "list_name", row.optString("list_name"),
                        "user_name", uid.equals(r.optString("guest_id")) ? row.optString("host_name") : row.optString("guest_name"),
                        "currency", row.optString("currency"), "currency_symbol", row.optString("currency"), "grand_total", row.optString("grand_total"),
                        "status", r.optString("status"), "payout_status", payoutStatus(tab), "transaction_id", r.optString("paytoken")));
            }
        }
        return ok("").put("result", arr(page(newestFirst(found, "ordered_date"), q, 10)));
    }

    private static String payoutStatus(String tab) {
        return "2".equals(tab) ? "refunded" : "0".equals(tab) ? "paid" : "pending";
    }

    // ================================================================ messages

    /** Conversations of the user, newest first: rental ones (list_id) for guest/host, appointment ones otherwise. */
    private JSONObject getmessages(Map<String, String> q) throws JSONException {
        String uid = p(q, "user_id");
        boolean rental = p(q, "type").matches("guest|host");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : all("chats")) {
            if (has(c.optJSONArray("user_ids"), uid) && rental == !c.optString("list_id").isEmpty()) {
                JSONObject other = user(otherOf(c, uid)), last = lastMessage(c);
                int unread = 0;
                for (JSONObject m : where("messages", "chat_id", id(c))) {
                    unread += uid.equals(m.optString("receiver_id")) && !m.optBoolean("read") ? 1 : 0;
                }
                JSONObject b = byId("bookings", c.optString("booking_id"));
                JSONObject l = byId("listings", c.optString("list_id"));
                found.add(o("chat_id", id(c), "user_id", str(other, "id"), "user_name", name(other), "first_name", str(other, "first_name"),
                        "last_name", str(other, "last_name"), "user_image", avatar(str(other, "user_image")), "user_type", str(other, "user_type"),
                        "last_message", str(last, "message"), "message", str(last, "message"), "chat_time", last == null ? c.optString("created") : last.optString("time"),
                        "read", bool(unread == 0), "unread_count", unread, "booking_id", c.optString("booking_id"), "list_id", c.optString("list_id"),
                        "list_name", str(l, "name"), "status", b != null ? b.optString("status") : str(s.find("reservations", "chat_id", id(c)), "status"),
                        "block", bool(c.optJSONArray("blocked_by").length() > 0)));
            }
        }
        return ok("").put("result", arr(page(newestFirst(found, "chat_time"), q, 10)));
    }

    /** A guest's inquiry: a reservation in status "Inquiry" and a conversation with the host. */
    private JSONObject contacthost(Map<String, String> q) throws JSONException {
        JSONObject l = byId("listings", p(q, "list_id"));
        String uid = p(q, "user_id");
        if (l == null || user(uid) == null || p(q, "message").isEmpty()) {
            return fail(l == null ? "Listing not found" : "Please enter a message");
        }
        if (uid.equals(l.optString("user_id"))) {
            return fail("You cannot contact yourself");
        }
        JSONObject c = chatFor(uid, l.optString("user_id"), "", id(l));
        t("reservations").put(o("id", s.nextId("reservations"), "list_id", id(l), "guest_id", uid, "host_id", l.optString("user_id"),
                "start_date", mdy(p(q, "start_date")), "end_date", mdy(p(q, "end_date")), "guest_count", or(p(q, "guest_count"), "1"),
                "booking_timing", p(q, "bookingtime"), "status", "Inquiry", "type", "inquiry", "chat_id", id(c), "paytoken", "", "date", now()));
        addMessage(c, uid, p(q, "message"), "text", "");
        return ok("Your message has been sent to the host");
    }

    /**
     * A conversation (chat_id or id): result {messages newest first, the other person (user_id, user_name, user_image),
     * booking_id, block "yes" = blocked by me, blocked_by "yes" = blocked by them}; marks the user's incoming messages read.
     */
    private JSONObject getconversation(Map<String, String> q) throws JSONException {
        String uid = p(q, "user_id");
        JSONObject c = chat(q);
        if (c == null || !has(c.optJSONArray("user_ids"), uid)) {
            return fail("Conversation not found");
        }
        JSONArray messages = new JSONArray();
        for (JSONObject m : page(newestFirst(newestFirst(where("messages", "chat_id", id(c)), "id"), "time"), q, 20)) {
            if (uid.equals(m.optString("receiver_id"))) {
                m.put("read", true);
            }
            messages.put(messageRow(m));
        }
        JSONObject other = user(otherOf(c, uid));
        List<String> blockedBy = strings(c.optJSONArray("blocked_by"));
        return ok("").put("result", o("messages", messages, "chat_id", id(c), "booking_id", c.optString("booking_id"), "list_id", c.optString("list_id"),
                "user_id", str(other, "id"), "user_name", name(other), "user_image", avatar(str(other, "user_image")), "user_type", str(other, "user_type"),
                "block", blockedBy.contains(uid) ? "yes" : "no", "blocked_by", blockedBy.contains(str(other, "id")) ? "yes" : "no"));
    }

    /** A text and/or file message (form or multipart); also api/attachment. A new conversation needs the receiver. */
    private JSONObject sendconversation(Map<String, String> q) throws JSONException {
        String uid = p(q, "user_id");
        JSONObject c = chat(q);
        String receiver = or(p(q, "receiver_id"), p(q, "receiverId"));
        if (c == null && user(receiver) != null && user(uid) != null) {
            boolean booking = byId("bookings", p(q, "listingId")) != null;
            c = chatFor(uid, receiver, or(p(q, "booking_id"), booking ? p(q, "listingId") : ""), or(p(q, "list_id"), booking ? "" : p(q, "listingId")));
        }
        if (c == null || !has(c.optJSONArray("user_ids"), uid)) {
            return fail("Conversation not found");
        }
        if (c.optJSONArray("blocked_by").length() > 0) {
            return fail("This conversation is blocked");
        }
        String file = "";
        for (Map.Entry<String, byte[]> part : s.requestFiles.entrySet()) {
            file = "chat_" + s.files.size() + "_" + p(q, part.getKey());
            s.files.put(file, part.getValue());
        }
        if (p(q, "message").isEmpty() && file.isEmpty()) {
            return fail("The message is empty");
        }
        String type = file.isEmpty() ? "text" : file.toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)") ? "image" : "file";
        return ok("Message sent").put("result", messageRow(addMessage(c, uid, p(q, "message"), type, file)));
    }

    /** Blocks or unblocks the conversation for the user (type/status "block"/"unblock", else a toggle); block "yes" = blocked by the user. */
    private JSONObject block(Map<String, String> q) throws JSONException {
        String uid = p(q, "user_id");
        JSONObject c = chat(q);
        if (c == null || !has(c.optJSONArray("user_ids"), uid)) {
            return fail("Conversation not found");
        }
        String want = or(p(q, "type"), p(q, "status"));
        boolean block = want.matches("block|1|true") || (!want.matches("unblock|0|false") && !has(c.optJSONArray("blocked_by"), uid));
        JSONArray by = c.optJSONArray("blocked_by");
        JSONArray next = new JSONArray();
        for (String id : strings(by)) {
            if (!id.equals(uid)) {
                next.put(id);
            }
        }
        c.put("blocked_by", block ? next.put(uid) : next);
        return ok(block ? "User blocked" : "User unblocked").put("block", block ? "yes" : "no");
    }

    // ================================================================ prescriptions

    /** Stores the prescription and its generated PDF, served at attachment/<name>. */
    private JSONObject addprescription(Map<String, String> q) throws JSONException {
        JSONObject b = byId("bookings", p(q, "booking_id"));
        if (b == null || !b.optString("doctor_id").equals(p(q, "doctor_id"))) {
            return fail("Booking not found");
        }
        JSONArray medicine = list(p(q, "medicine"));
        if (medicine.length() == 0) {
            return fail("Add at least one medicine");
        }
        String id = s.nextId("prescriptions"), file = "prescription_" + id + ".pdf";
        List<String> lines = new ArrayList<>(List.of("MeetDoc prescription " + id, "Doctor: Dr. " + name(user(p(q, "doctor_id"))),
                "Patient: " + name(user(b.optString("user_id"))), "Booking: " + id(b), "Date: " + fmt(now(), "dd MMM yyyy"), ""));
        for (JSONObject m : objects(medicine)) {
            lines.add(m.optString("drug_no") + " (" + m.optString("med_no") + ")  x" + m.optString("quantity") + "  "
                    + m.optString("no_of_days") + " days  " + m.optString("timing"));
        }
        s.files.put(file, BackendServer.pdf(lines.toArray(new String[0])));
        t("prescriptions").put(o("id", id, "booking_id", id(b), "doctor_id", p(q, "doctor_id"), "patient_id", b.optString("user_id"),
                "medicine", medicine, "attachment", file, "created", now()));
        notify(b.optString("user_id"), p(q, "doctor_id"), "message", "Added a prescription for your appointment", b, "");
        return ok("Prescription added").put("prescription", file);
    }

    /** A doctor's prescriptions of one booking, or all of a patient's. */
    private JSONObject getprescription(Map<String, String> q) throws JSONException {
        boolean doctor = "doctor".equals(p(q, "user_type"));
        JSONArray r = new JSONArray();
        for (JSONObject pr : all("prescriptions")) {
            if (doctor ? pr.optString("doctor_id").equals(p(q, "user_id")) && (p(q, "booking_id").isEmpty() || pr.optString("booking_id").equals(p(q, "booking_id")))
                    : pr.optString("patient_id").equals(p(q, "user_id"))) {
                JSONObject patient = user(pr.optString("patient_id"));
                r.put(o("id", id(pr), "booking_id", pr.optString("booking_id"), "doctor_name", name(user(pr.optString("doctor_id"))),
                        "created", fmt(lng(pr.optString("created")), "dd MMM yyyy"), "attachment", pr.optString("attachment"),
                        "patient", o("id", str(patient, "id"), "name", name(patient))));
            }
        }
        return r.length() == 0 ? fail("No prescriptions found") : ok("").put("prescription", r);
    }

    // ================================================================ listings (rental side)

    /** Reference data for the listing and filter screens, all at the top level. */
    private JSONObject adminlistingproperties(Map<String, String> q) throws JSONException {
        JSONObject r = ok("").put("accommodates", "16").put("bedrooms", "10").put("beds", "16").put("bathrooms", "8")
                .put("room_type", rows("room_types", "id", "id", "name", "name")).put("home_type", rows("home_types", "id", "id", "name", "name"))
                .put("country", rows("countries", "id", "id", "name", "name", "code", "code"))
                .put("languages", rows("languages", "id", "id", "name", "name")).put("language", rows("languages", "id", "id", "name", "name"))
                .put("currency", rows("currencies", "id", "id", "code", "code", "symbol", "symbol"))
                .put("cancellation_policy", rows("policies", "id", "id", "name", "name", "description", "description"))
                .put("timezone", rows("timezones", "id", "id", "zone", "zone"));
        for (String group : new String[]{"common_amenities", "additional_amenities", "safety_features", "safety_checklist"}) {
            JSONArray a = new JSONArray();
            for (JSONObject am : where("amenities", "group", group)) {
                a.put(o("id", id(am), "name", am.optString("name"), "image", img(am.optString("image"))));
            }
            r.put(group, a);
        }
        return r;
    }

    /** Listing search: place text or coordinates, dates, counts, price range, amenities, types; paged. */
    private JSONObject search(Map<String, String> q) throws JSONException {
        String key = p(q, "search_key").split(",")[0].trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> source = p(q, "searchtype").matches("featured|recent|traverse") ? typeList(p(q, "searchtype")) : listings();
        String[] price = p(q, "price_range").split("-");
        for (JSONObject l : source) {
            String place = (l.optString("name") + " " + l.optString("city") + " " + l.optString("state") + " "
                    + str(byId("countries", l.optString("country_id")), "name") + " " + l.optString("street_address")).toLowerCase();
            boolean near = !p(q, "lat").isEmpty() && km(num(p(q, "lat")), num(p(q, "lon")), num(l.optString("lat")), num(l.optString("lon"))) <= 50;
            Set<String> amenities = new LinkedHashSet<>(ids(l.optString("common_amenities")));
            amenities.addAll(ids(l.optString("additional_amenities")));
            boolean match = (key.isEmpty() || place.contains(key) || near)
                    && (p(q, "country_id").isEmpty() || p(q, "country_id").equals(l.optString("country_id")))
                    && atLeast(l, q, "accommodates") && atLeast(l, q, "bedrooms") && atLeast(l, q, "beds") && atLeast(l, q, "bathrooms")
                    && (price.length < 2 || (num(l.optString("price")) >= num(price[0]) && (num(price[1]) >= 10000 || num(l.optString("price")) <= num(price[1]))))
                    && amenities.containsAll(ids(p(q, "amenities")))
                    && (ids(p(q, "room_type")).isEmpty() || ids(p(q, "room_type")).contains(l.optString("room_type")))
                    && (ids(p(q, "property_type")).isEmpty() || ids(p(q, "property_type")).contains(l.optString("home_type")))
                    && (p(q, "duration_type").isEmpty() || p(q, "duration_type").equals(l.optString("duration_type")))
                    && (p(q, "check_in").isEmpty() || free(l, lng(p(q, "check_in")), lng(or(p(q, "check_out"), p(q, "check_in"))), ""));
            if (match) {
                found.add(l);
            }
        }
        return ok("").put("result_count", String.valueOf(found.size())).put("result", cards(page(found, q, 10), 0, p(q, "user_id")));
    }

    /** The home sections' "show all": featured, recent (newest first) or traverse (most reviewed). */
    private JSONObject typesearch(Map<String, String> q) throws JSONException {
        List<JSONObject> found = typeList(p(q, "type"));
        return ok("").put("result_count", String.valueOf(found.size())).put("result", cards(page(found, q, 10), 0, p(q, "user_id")));
    }

    private JSONObject listdetail(Map<String, String> q) throws JSONException {
        JSONObject l = byId("listings", p(q, "list_id"));
        if (l == null) {
            return fail("Listing not found");
        }
        String viewer = p(q, "user_id");
        JSONObject u = user(viewer), host = user(l.optString("user_id")), policy = byId("policies", l.optString("cancellation_policy"));
        if (u != null && !id(u).equals(str(host, "id"))) {
            JSONArray viewed = u.has("viewed") ? u.getJSONArray("viewed") : new JSONArray();
            JSONArray next = new JSONArray();
            for (String lid : strings(viewed)) {
                if (!lid.equals(id(l))) {
                    next.put(lid);
                }
            }
            u.put("viewed", next.put(id(l)));
        }
        List<JSONObject> reviews = newestFirst(where("reviews", "list_id", id(l)), "date");
        JSONObject last = reviews.isEmpty() ? new JSONObject() : reviews.get(0);
        JSONArray amenities = new JSONArray(), safety = new JSONArray(), booked = new JSONArray(), photos = new JSONArray(), hours = new JSONArray(), similar = new JSONArray();
        for (String aid : ids(l.optString("common_amenities") + "," + l.optString("additional_amenities"))) {
            JSONObject a = byId("amenities", aid);
            if (a != null) {
                amenities.put(o("type_id", aid, "type_name", a.optString("name"), "amenities_image", img(a.optString("image"))));
            }
        }
        for (String aid : ids(l.optString("safety_features"))) {
            safety.put(o("type_id", aid, "type_name", str(byId("amenities", aid), "name")));
        }
        for (JSONObject r : where("reservations", "list_id", id(l))) {
            if (r.optString("status").matches("Accepted|Requested")) {
                booked.put(o("startdate", r.optString("start_date"), "enddate", r.optString("end_date"), "hours_availabletime", r.optString("booking_timing")));
            }
        }
        for (String photo : strings(l.optJSONArray("photos"))) {
            photos.put(o("image_url", img(photo), "height", "400", "width", "600"));
        }
        for (String h : ids(l.optString("hours_availabletime"))) {
            hours.put(o("time", h));
        }
        for (JSONObject other : listings()) {
            if (!id(other).equals(id(l)) && (other.optString("city").equals(l.optString("city")) || other.optString("room_type").equals(l.optString("room_type")))) {
                similar.put(listingCard(other, viewer));
            }
        }
        JSONObject r = copy(listingCard(l, viewer), new JSONObject(), "list_id", "list_name", "host_id", "liked", "currency", "price",
                "duration_type", "room_type", "property_type", "total_review", "average_rating", "lat", "lon");
        copy(l, r, "accommodates", "bedrooms", "beds", "bathrooms", "description", "home_rules", "instant_book", "minimum_stay",
                "maximum_stay", "start_date", "end_date", "night_availabletime", "video_url");
        return ok("").put("result", r.put("host_name", name(host)).put("host_image", avatar(str(host, "user_image")))
                .put("block", l.optBoolean("blocked") ? "yes" : "no").put("report_id", str(reportOf(viewer, "list_id", id(l)), "id"))
                .put("cancellation_type", str(policy, "name")).put("cancellation_policy", str(policy, "description"))
                .put("address", address(l)).put("product_url", db.getJSONObject("admin").optString("site_url") + "listing/" + id(l))
                .put("reviewer_id", last.optString("user_id")).put("reviewer_name", name(user(last.optString("user_id"))))
                .put("reviewer_image", avatar(str(user(last.optString("user_id")), "user_image"))).put("review_date", last.optString("date"))
                .put("user_review", last.optString("review")).put("amenities", amenities).put("safety_features", safety)
                .put("booked_dates", booked).put("calendar", l.optJSONArray("calendar") == null ? new JSONArray() : l.getJSONArray("calendar"))
                .put("availability", "onetime".equals(l.optString("availability")) ? new JSONArray().put(o("startdate", l.optString("start_date"), "enddate", l.optString("end_date"))) : new JSONArray())
                .put("list_photos", photos).put("hours_availabletime", hours).put("similar_listing", similar));
    }

    private JSONObject mylistings(Map<String, String> q) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject l : page(newestFirst(where("listings", "user_id", p(q, "user_id")), "created"), q, 10)) {
            r.put(listingRow(l));
        }
        return ok("").put("result", r);
    }

    /** Creates a listing (no list_id) or updates the fields sent; "completed" once name, place, price and a photo are set. */
    private JSONObject createlisting(Map<String, String> q) throws JSONException {
        JSONObject u = user(p(q, "user_id"));
        if (u == null) {
            return fail("User not found").put("account_status", "1");
        }
        JSONObject l;
        boolean create = p(q, "list_id").isEmpty() || "0".equals(p(q, "list_id"));
        if (create) {
            if (u.optBoolean("host_blocked")) {
                return fail("Hosting is disabled for your account").put("account_status", "1");
            }
            l = o("id", s.nextId("listings"), "user_id", id(u), "name", "", "description", "", "currency_id", u.optString("currency_id", "1"),
                    "price", "0", "instant_book", "false", "availability", "always", "minimum_stay", "1", "maximum_stay", "30",
                    "cancellation_policy", "1", "photos", new JSONArray(), "created", now());
            t("listings").put(l);
        } else {
            l = byId("listings", p(q, "list_id"));
            if (l == null || !l.optString("user_id").equals(id(u))) {
                return fail("Listing not found");
            }
        }
        String[][] fields = {{"home_type", "home_type"}, {"room_type", "room_type"}, {"accomodates", "accommodates"}, {"accommodates", "accommodates"},
                {"bedrooms", "bedrooms"}, {"beds", "beds"}, {"bathrooms", "bathrooms"}, {"city", "city"}, {"state", "state"}, {"country_id", "country_id"},
                {"latitude", "lat"}, {"longitude", "lon"}, {"duration_type", "duration_type"}, {"list_name", "name"}, {"list_des", "description"},
                {"street_address", "street_address"}, {"apt_address", "apt_address"}, {"zipcode", "zipcode"}, {"timezone_id", "timezone_id"},
                {"currency_id", "currency_id"}, {"security_deposit", "security_deposit"}, {"price", "price"}, {"hour_price", "hour_price"},
                {"weekend_fee", "weekend_fee"}, {"service_fee", "service_fee"}, {"cleaning_fee", "cleaning_fee"}, {"video_url", "video_url"},
                {"instant_book", "instant_book"}, {"home_rules", "home_rules"}, {"available_booking", "availability"}, {"minimum_stay", "minimum_stay"},
                {"maximum_stay", "maximum_stay"}, {"start_date", "start_date"}, {"end_date", "end_date"}, {"night_availabletime", "night_availabletime"},
                {"hours_availabletime", "hours_availabletime"}, {"cancellation_policy", "cancellation_policy"}, {"common_amenities", "common_amenities"},
                {"additional_amenities", "additional_amenities"}, {"safety_features", "safety_features"}, {"safety_checklist", "safety_checklist"}};
        for (String[] f : fields) {
            if (q.containsKey(f[0])) {
                l.put(f[1], p(q, f[0]));
            }
        }
        if (q.containsKey("photo")) {
            l.put("photos", list(p(q, "photo")));
        }
        boolean complete = !l.optString("name").isEmpty() && !l.optString("lat").isEmpty() && num(l.optString("price")) > 0 && l.getJSONArray("photos").length() > 0;
        l.put("status", complete ? "completed" : "incomplete");
        return ok(create ? "Listing created" : "Listing updated").put("account_status", "").put("result", listingRow(l));
    }

    /** The booking basis may change only while the listing has no upcoming reservation. */
    private JSONObject checkavailability(Map<String, String> q) throws JSONException {
        JSONObject l = byId("listings", p(q, "list_id"));
        if (l == null) {
            return fail("Listing not found");
        }
        return ok("").put("canedit", free(l, now(), Long.MAX_VALUE / 2, "") ? "yes" : "no");
    }

    private JSONObject timezone(Map<String, String> q) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject z : all("timezones")) {
            if (z.optString("country_code").equalsIgnoreCase(p(q, "country_code"))) {
                r.put(o("zone", z.optString("zone"), "id", id(z)));
            }
        }
        return ok("").put("result", r.length() > 0 ? r : rows("timezones", "zone", "zone", "id", "id"));
    }

    private JSONObject baseprice(Map<String, String> q) throws JSONException {
        JSONObject c = s.find("currencies", "code", p(q, "currency_code"));
        return c == null ? fail("Unknown currency") : ok("").put("price", String.valueOf((int) num(c.optString("minimum_amount"))));
    }

    /** A host's calendar entry (blocked days or a special price) for a listing. */
    private JSONObject calendar(Map<String, String> q) throws JSONException {
        JSONObject l = byId("listings", p(q, "list_id"));
        if (l == null || !l.optString("user_id").equals(p(q, "user_id"))) {
            return fail("Listing not found");
        }
        if (!l.has("calendar")) {
            l.put("calendar", new JSONArray());
        }
        l.getJSONArray("calendar").put(o("start_date", p(q, "start_date"), "end_date", p(q, "end_date"), "list_status", or(p(q, "list_status"), "Blocked"),
                "duration_type", l.optString("duration_type"), "price", or(p(q, "price"), l.optString("price")), "notes", p(q, "notes")));
        return ok("Calendar updated");
    }

    /** Pays a reservation (new from list_id and dates, or an inquiry by id): Accepted when instant, else Requested. */
    private JSONObject reservationipnprocess(Map<String, String> q) throws JSONException {
        String uid = p(q, "user_id");
        if (p(q, "paytoken").isEmpty()) {
            return fail("Payment failed");
        }
        JSONObject r = p(q, "id").isEmpty() ? null : byId("reservations", p(q, "id"));
        if (r == null) {
            JSONObject l = byId("listings", p(q, "list_id"));
            if (l == null) {
                return fail("Listing not found");
            }
            r = o("id", s.nextId("reservations"), "list_id", id(l), "guest_id", uid, "host_id", l.optString("user_id"), "start_date", mdy(p(q, "start_date")),
                    "end_date", mdy(p(q, "end_date")), "guest_count", or(p(q, "guest_count"), "1"), "booking_timing", p(q, "booking_timing"), "chat_id", "", "date", now());
        }
        JSONObject l = byId("listings", r.optString("list_id"));
        if (!r.optString("guest_id").equals(uid) || !free(l, lng(r.optString("start_date")), lng(r.optString("end_date")), id(r))) {
            return fail("These dates are no longer available");
        }
        if (byId("reservations", id(r)) == null) {
            t("reservations").put(r);
        }
        boolean instant = l.optBoolean("instant_book");
        r.put("paytoken", p(q, "paytoken")).put("type", "reservation").put("status", instant ? "Accepted" : "Requested")
                .put("grand_total", reservationRow(r, uid).optString("grand_total"));
        notify(r.optString("host_id"), uid, "reservation", "booked " + l.optString("name"), null, id(l));
        return ok(instant ? "Your trip is booked" : "Your request has been sent to the host");
    }

    /** Host accepts/declines a request; guest or host cancels. */
    private JSONObject changereservestatus(Map<String, String> q) throws JSONException {
        JSONObject r = byId("reservations", p(q, "id"));
        String uid = p(q, "user_id"), status = p(q, "status");
        if (r == null) {
            return fail("Reservation not found");
        }
        boolean host = uid.equals(r.optString("host_id")), guest = uid.equals(r.optString("guest_id"));
        String next = status.equals("accept") ? "Accepted" : status.equals("decline") ? "Declined" : status.equals("cancel") ? "Cancelled" : "";
        boolean allowed = "Cancelled".equals(next) ? (host || guest) && r.optString("status").matches("Inquiry|Requested|Accepted")
                : host && "Requested".equals(r.optString("status")) && !next.isEmpty();
        if (!allowed) {
            return fail("This reservation is " + r.optString("status"));
        }
        r.put("status", next);
        notify(host ? r.optString("guest_id") : r.optString("host_id"), uid, next.toLowerCase(), next.toLowerCase() + " the reservation", null, r.optString("list_id"));
        return ok("Reservation " + next.toLowerCase());
    }

    /** api/gettrips (the guest's; type "host": the host's) and api/getreservation (the host's), newest first. */
    private JSONObject reservations(Map<String, String> q, String field) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject res : page(newestFirst(where("reservations", field, p(q, "user_id")), "date"), q, 10)) {
            r.put(reservationRow(res, p(q, "user_id")));
        }
        return ok("").put("result", r);
    }

    /**
     * The user's wishlists; "default" is "user" for the lists a user made (WishlistActivity offers renaming only for
     * those) and an empty list shows the default cover image (WishFragment loads "image" unconditionally).
     */
    private JSONObject getwishlists(Map<String, String> q) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject w : where("wishlists", "user_id", p(q, "user_id"))) {
            List<String> lists = strings(w.optJSONArray("list_ids"));
            JSONObject cover = lists.isEmpty() ? null : byId("listings", lists.get(lists.size() - 1));
            r.put(o("wish_id", id(w), "wish_name", w.optString("name"), "listing_count", lists.size(),
                    "image", cover == null ? img("wishlist_default.png") : listingCard(cover, "").optString("image_url"), "default", w.optString("default", "user"),
                    "already_added", bool(lists.contains(p(q, "list_id")))));
        }
        return ok("").put("result", r);
    }

    /** Creates (wish_id "0") or renames a wishlist; a name the user already has is refused. */
    private JSONObject createwishlist(Map<String, String> q) throws JSONException {
        String name = p(q, "wish_name");
        if (user(p(q, "user_id")) == null || name.isEmpty()) {
            return fail("Please enter a name");
        }
        for (JSONObject w : where("wishlists", "user_id", p(q, "user_id"))) {
            if (w.optString("name").equalsIgnoreCase(name) && !id(w).equals(p(q, "wish_id"))) {
                return fail("You already have a wishlist with this name");
            }
        }
        JSONObject w = anyId(p(q, "wish_id")) ? null : byId("wishlists", p(q, "wish_id"));
        if (w == null) {
            w = o("id", s.nextId("wishlists"), "user_id", p(q, "user_id"), "list_ids", new JSONArray(), "created", now());
            t("wishlists").put(w);
        }
        w.put("name", name);
        return ok("Wishlist saved").put("result", o("wish_id", id(w), "wish_name", name, "listing_count", w.getJSONArray("list_ids").length()));
    }

    private JSONObject addandremovewishlist(Map<String, String> q) throws JSONException {
        JSONObject w = byId("wishlists", p(q, "wish_id"));
        if (w == null || !w.optString("user_id").equals(p(q, "user_id")) || byId("listings", p(q, "list_id")) == null) {
            return fail("Wishlist not found");
        }
        List<String> lists = strings(w.getJSONArray("list_ids"));
        boolean added = !lists.remove(p(q, "list_id"));
        if (added) {
            lists.add(p(q, "list_id"));
        }
        w.put("list_ids", arr(lists));
        return ok(added ? "Added to " + w.optString("name") : "Removed from " + w.optString("name"));
    }

    private JSONObject getwishlistlisting(Map<String, String> q) throws JSONException {
        JSONObject w = byId("wishlists", p(q, "wish_id"));
        if (w == null) {
            return fail("Wishlist not found");
        }
        List<JSONObject> found = new ArrayList<>();
        for (String lid : strings(w.optJSONArray("list_ids"))) {
            if (byId("listings", lid) != null) {
                found.add(byId("listings", lid));
            }
        }
        return ok("").put("result_count", String.valueOf(found.size())).put("result", cards(found, 0, p(q, "user_id")));
    }

    // ================================================================ reviews, reports

    /** A patient's review of a finished appointment (review_id "" = new, one per booking) or an edit. */
    private JSONObject writereview(Map<String, String> q) throws JSONException {
        if (!p(q, "review_id").isEmpty()) {
            JSONObject rv = byId("reviews", p(q, "review_id"));
            if (rv == null) {
                return fail("Review not found");
            }
            rv.put("review", p(q, "review")).put("rating", p(q, "rating")).put("date", now());
            return ok("Review updated");
        }
        JSONObject b = byId("bookings", p(q, "reservation_id"));
        if (b == null || !b.optString("user_id").equals(p(q, "user_id"))) {
            return fail("Booking not found");
        }
        if (s.find("reviews", "booking_id", id(b)) != null) {
            return fail("You have already reviewed this appointment");
        }
        if (num(p(q, "rating")) <= 0) {
            return fail("Please give a rating");
        }
        t("reviews").put(o("id", s.nextId("reviews"), "booking_id", id(b), "user_id", p(q, "user_id"), "doctor_id", b.optString("doctor_id"),
                "rating", p(q, "rating"), "review", p(q, "review"), "date", now()));
        notify(b.optString("doctor_id"), p(q, "user_id"), "review", "reviewed your appointment", b, "");
        return ok("Thanks for your review");
    }

    private JSONObject readreview(Map<String, String> q) throws JSONException {
        List<JSONObject> reviews = where("reviews", "list_id", p(q, "list_id"));
        if (reviews.isEmpty()) {
            return fail("No reviews yet");
        }
        return ok("").put("average_rating", rating(reviews)).put("total_review", String.valueOf(reviews.size())).put("review", listingReviews(reviews, q));
    }

    /** Reviews of all listings of the host given as user_id. */
    private JSONObject readhostreview(Map<String, String> q) throws JSONException {
        List<JSONObject> reviews = where("reviews", "host_id", p(q, "user_id"));
        if (reviews.isEmpty()) {
            return fail("No reviews yet");
        }
        return ok("").put("result", o("average_rating", rating(reviews), "total_review", reviews.size(), "review", listingReviews(reviews, q)));
    }

    /** reportuser / reportdoctor: reports the target, or undoes the reporter's existing report of it. */
    private JSONObject report(Map<String, String> q, String field) throws JSONException {
        String target = p(q, field);
        if (target.isEmpty() || user(p(q, "user_id")) == null) {
            return fail("Nothing to report");
        }
        JSONObject existing = reportOf(p(q, "user_id"), field, target);
        if (existing != null) {
            removeWhere("reports", "id", id(existing));
            return ok("Report undone");
        }
        if (byId("report_reasons", p(q, "report_id")) == null) {
            return fail("Please choose a reason");
        }
        t("reports").put(o("id", s.nextId("reports"), "user_id", p(q, "user_id"), field, target, "reason_id", p(q, "report_id"), "date", now()));
        return ok("Reported successfully");
    }

    // ================================================================ notifications, misc, uploads

    /**
     * The user's notifications, newest first. A booking's row also carries the booking's fields (BookingDetails
     * opens with the row); user_id is then the other person of the booking (the doctor for the patient: AdminNotification
     * opens that doctor's profile), date and time are both the notification's epoch.
     */
    private JSONObject getnotifications(Map<String, String> q) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject n : page(newestFirst(where("notifications", "user_id", p(q, "user_id")), "date"), q, 10)) {
            JSONObject from = user(n.optString("from_id")), b = byId("bookings", n.optString("booking_id")), l = byId("listings", n.optString("list_id"));
            n.put("read", true);
            JSONObject row = b == null ? o("user_id", str(from, "id"))
                    : bookingRow(b, p(q, "user_id")).put("user_id", b.optString(p(q, "user_id").equals(b.optString("user_id")) ? "doctor_id" : "user_id"));
            r.put(row.put("type", n.optString("type")).put("user_name", from == null ? "Admin" : name(from)).put("user_image", avatar(str(from, "user_image")))
                    .put("list_id", n.optString("list_id")).put("list_name", str(l, "name")).put("message", n.optString("message"))
                    .put("notifymessage", n.optString("message")).put("block", "no").put("doctor_name", name(user(str(b, "doctor_id"))))
                    .put("iscancel", bool("cancelled".equals(str(b, "status")))).put("date", n.optString("date")).put("time", n.optString("date")));
        }
        return ok("").put("result", r);
    }

    private JSONObject getadminmessages(Map<String, String> q) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject m : page(newestFirst(all("admin_messages"), "date"), q, 10)) {
            r.put(o("admin_image", img(db.getJSONObject("admin").optString("image")), "message", m.optString("message"),
                    "date", m.optString("date"), "time", m.optString("date")));
        }
        return ok("").put("result", r);
    }

    private JSONObject sendinvitefriends(Map<String, String> q) throws JSONException {
        String[] mails = p(q, "email_id").split(",");
        for (String mail : mails) {
            if (!mail.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail("Invalid e-mail: " + mail);
            }
        }
        for (String mail : mails) {
            t("invites").put(o("user_id", p(q, "user_id"), "email", mail.trim(), "date", now()));
        }
        return ok("Invitation sent to " + mails.length + (mails.length == 1 ? " friend" : " friends"));
    }

    /** multipart upload (file part "images"): stores the bytes, answers the stored name and its address. */
    private JSONObject imageupload(Map<String, String> q) throws JSONException {
        if (s.requestFiles.isEmpty()) {
            return fail("No image received");
        }
        Map.Entry<String, byte[]> part = s.requestFiles.entrySet().iterator().next();
        String name = or(p(q, "type"), "image") + "_" + (s.files.size() + 1) + "_" + p(q, part.getKey()).replaceAll("[^A-Za-z0-9._-]", "");
        s.files.put(name, part.getValue());
        return ok("Image uploaded").put("result", o("name", name, "image", img(name)));
    }

    // ================================================================ Google geocoding / place autocomplete

    /** geocode/json?address=: places whose name or address holds the text's first part (or the other way round). */
    private JSONObject geocode(Map<String, String> q) throws JSONException {
        JSONArray results = new JSONArray();
        // Only the address parameter is read, so a reverse-geocoding request by latlng finds no
        // place here and gets ZERO_RESULTS, unlike Google's Geocoding service, which answers such
        // a request with the addresses at that point.
        for (JSONObject pl : places(p(q, "address"), false)) {
            JSONArray parts = new JSONArray().put(component(pl.optString("city"), pl.optString("city"), "locality"))
                    .put(component(pl.optString("state"), pl.optString("state"), "administrative_area_level_1"))
                    .put(component(pl.optString("country"), pl.optString("country_code"), "country"));
            // Each result carries only formatted_address, place_id, address_components and
            // geometry.location, whereas Google's geocoding results also carry types and, under
            // geometry, location_type and viewport.
            results.put(o("formatted_address", pl.optString("formatted_address"), "place_id", id(pl), "address_components", parts,
                    "geometry", new JSONObject().put("location", new JSONObject().put("lat", num(pl.optString("lat"))).put("lng", num(pl.optString("lng"))))));
        }
        // The key parameter is never read, so any request gets OK or ZERO_RESULTS from the seeded
        // places table, whereas Google's web services answer REQUEST_DENIED when no valid key is
        // given.
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
    }

    /** place/autocomplete/json?input=: places with a word starting with the input. */
    private JSONObject autocomplete(Map<String, String> q) throws JSONException {
        JSONArray predictions = new JSONArray();
        for (JSONObject pl : places(p(q, "input"), true)) {
            // Each prediction carries only description and place_id, whereas Google's place
            // autocomplete predictions also carry structured_formatting, terms, matched_substrings
            // and types.
            predictions.put(o("description", pl.optString("formatted_address"), "place_id", id(pl)));
        }
        // As in geocode, a missing or wrong key is never refused here, whereas Google answers
        // REQUEST_DENIED without a valid key.
        return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
    }

    private List<JSONObject> places(String text, boolean prefix) throws JSONException {
        String key = text.split(",")[0].trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject pl : all("places")) {
            String words = (pl.optString("name") + " " + pl.optString("formatted_address")).toLowerCase();
            boolean match = prefix ? (" " + words.replace(",", " ")).contains(" " + text.trim().toLowerCase()) || words.startsWith(text.trim().toLowerCase())
                    : !key.isEmpty() && (words.contains(key) || key.contains(pl.optString("name").toLowerCase()));
            if (match) {
                found.add(pl);
            }
        }
        return found;
    }

    private static JSONObject component(String longName, String shortName, String type) throws JSONException {
        return o("long_name", longName, "short_name", shortName, "types", new JSONArray().put(type).put("political"));
    }

    // ================================================================ shared rows

    /** What the login / sign-up screens keep of a user. */
    private JSONObject userResult(JSONObject u) throws JSONException {
        return copy(u, o("user_id", id(u), "full_name", name(u), "user_image", avatar(u.optString("user_image")),
                "referal_url", db.getJSONObject("admin").optString("site_url") + "signup?ref=" + id(u)),
                "email", "password", "first_name", "last_name", "date_of_birth", "user_type", "gender", "phone");
    }

    /** The doctor card of home, filter, search, likes and hospital pages. */
    private JSONObject doctorCard(JSONObject d, String viewer) throws JSONException {
        JSONObject u = user(id(d)), c = byId("currencies", d.optString("currency_id"));
        List<JSONObject> reviews = where("reviews", "doctor_id", id(d));
        JSONArray specialities = specialities(d);
        return o("doctor_id", id(d), "doctor_name", name(u), "doctor_image", avatar(str(u, "user_image")), "isliked", bool(liked(viewer, id(d))),
                "average_rating", rating(reviews), "total_review", reviews.size(), "isVideovisit", bool(video(d)), "speciality", specialities,
                "speciality_name", specialities.length() > 0 ? specialities.getJSONObject(0).optString("name") : "",
                "consult_fees", d.optString("consult_fees"), "currency", str(c, "symbol"), "location", d.optString("location"),
                "qualification", d.optString("qualification"), "gender", str(u, "gender"));
    }

    private JSONArray doctorCards(List<JSONObject> doctors, String viewer) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject d : doctors) {
            r.put(doctorCard(d, viewer));
        }
        return r;
    }

    private JSONObject doctorReview(JSONObject rv) throws JSONException {
        JSONObject u = user(rv.optString("user_id"));
        return o("review_id", id(rv), "rating", rv.optString("rating"), "review", rv.optString("review"), "user_id", rv.optString("user_id"),
                "username", name(u), "date", rv.optString("date"), "profile_image", avatar(str(u, "user_image")));
    }

    private JSONArray listingReviews(List<JSONObject> reviews, Map<String, String> q) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject rv : page(newestFirst(reviews, "date"), q, 10)) {
            JSONObject u = user(rv.optString("user_id"));
            r.put(o("reviewer_name", name(u), "reviewer_id", rv.optString("user_id"), "reviewer_image", avatar(str(u, "user_image")),
                    "user_review", rv.optString("review"), "review_date", rv.optString("date"), "review_rating", rv.optString("rating"),
                    "list_id", rv.optString("list_id"), "list_name", str(byId("listings", rv.optString("list_id")), "name")));
        }
        return r;
    }

    /** An appointment row of getbookings / getbookingdetails / booking notifications; user_name is the other party. */
    private JSONObject bookingRow(JSONObject b, String viewer) throws JSONException {
        boolean doctorView = viewer.equals(b.optString("doctor_id"));
        JSONObject other = user(doctorView ? b.optString("user_id") : b.optString("doctor_id")), d = doctor(b.optString("doctor_id"));
        JSONObject policy = byId("policies", b.optString("policy_id")), review = s.find("reviews", "booking_id", id(b));
        JSONObject c = s.find("chats", "booking_id", id(b));
        boolean past = previous(b), video = "videovisit".equals(b.optString("slot_type"));
        String reviewId = review != null ? id(review) : past && !doctorView && "accepted".equals(b.optString("status")) ? "" : "0";
        JSONArray reasons = new JSONArray();
        for (String iid : strings(b.optJSONArray("illness_ids"))) {
            reasons.put(o("id", iid, "name", str(byId("illnesses", iid), "name")));
        }
        return copy(b, o("booking_id", id(b), "user_name", name(other), "user_image", avatar(str(other, "user_image")),
                        "doctor_name", name(user(b.optString("doctor_id"))), "speciality", d == null ? "" : specialityNames(d), "location", str(d, "location"),
                        "stripe_publishkey", db.getJSONObject("admin").optString("stripe_publishkey"),
                        "cancel_status", bool(!past && b.optString("status").matches("pending|accepted")), "booking_date", b.optString("date"),
                        "last_message", str(lastMessage(c), "message"), "chat_id", str(c, "id"), "policy_name", str(policy, "name"),
                        "content", str(policy, "description"), "slot_bookingtype", b.optString("slot_type"), "review_id", reviewId,
                        "review", str(review, "review"), "rating", str(review, "rating"), "booking_reason", reasons, "visitability", bool(video),
                        "isVideovisit", bool(video), "orderstatus", b.optString("paytoken").isEmpty() ? "Unpaid" : "Paid",
                        "type", past ? "Previous" : "Current", "convertedcurrencycode", b.optString("currencycode"), "price", b.optString("doctor_fees")),
                "doctor_id", "user_id", "paytoken", "slot_type", "time", "status", "currency", "booking_type", "grand_total", "doctor_fees",
                "sitefees", "tax", "currencycode");
    }

    /** A listing card (search, home sections, wishlists, similar and host listings). */
    private JSONObject listingCard(JSONObject l, String viewer) throws JSONException {
        List<JSONObject> reviews = where("reviews", "list_id", id(l));
        List<String> photos = strings(l.optJSONArray("photos"));
        boolean liked = false;
        for (JSONObject w : where("wishlists", "user_id", viewer)) {
            liked |= strings(w.optJSONArray("list_ids")).contains(id(l));
        }
        return o("list_id", id(l), "list_name", l.optString("name"), "host_id", l.optString("user_id"), "liked", liked ? "yes" : "no",
                "image_url", photos.isEmpty() ? "" : img(photos.get(0)), "currency", str(byId("currencies", l.optString("currency_id")), "symbol"),
                "price", "perhour".equals(l.optString("duration_type")) ? or(l.optString("hour_price"), l.optString("price")) : l.optString("price"),
                "duration_type", l.optString("duration_type"), "room_type", str(byId("room_types", l.optString("room_type")), "name"),
                "property_type", str(byId("home_types", l.optString("home_type")), "name"), "beds", l.optString("beds"),
                "total_review", reviews.size(), "average_rating", rating(reviews), "lat", l.optString("lat"), "lon", l.optString("lon"));
    }

    private JSONArray cards(List<JSONObject> listings, int max, String viewer) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject l : listings) {
            if (max == 0 || r.length() < max) {
                r.put(listingCard(l, viewer));
            }
        }
        return r;
    }

    /** The host's own listing as MyListings and the listing editors read it. */
    private JSONObject listingRow(JSONObject l) throws JSONException {
        JSONObject room = byId("room_types", l.optString("room_type")), home = byId("home_types", l.optString("home_type"));
        JSONObject country = byId("countries", l.optString("country_id")), c = byId("currencies", l.optString("currency_id"));
        JSONArray photos = new JSONArray();
        for (String photo : strings(l.optJSONArray("photos"))) {
            photos.put(o("image_org", img(photo), "name", photo));
        }
        JSONObject r = copy(l, o("list_id", id(l), "list_name", l.optString("name"), "room_name", str(room, "name"), "room_id", str(room, "id"),
                "property_id", str(home, "id"), "property_name", str(home, "name"), "image_org", photos.length() > 0 ? photos.getJSONObject(0).optString("image_org") : "",
                "image_count", photos.length(), "photos", photos, "address", address(l), "country_name", str(country, "name"),
                "country_code", str(country, "code"), "timezone", str(byId("timezones", l.optString("timezone_id")), "zone"),
                "currency_code", str(c, "code"), "currency_symbol", str(c, "symbol"), "cancellation_type", l.optString("cancellation_policy")),
                "status", "city", "video_url", "description", "street_address", "apt_address", "state", "zipcode", "country_id", "timezone_id",
                "lat", "lon", "accommodates", "bedrooms", "beds", "bathrooms", "duration_type", "currency_id", "price", "hour_price", "weekend_fee",
                "security_deposit", "cleaning_fee", "service_fee", "instant_book", "home_rules", "availability", "start_date", "end_date",
                "minimum_stay", "maximum_stay", "night_availabletime", "hours_availabletime", "common_amenities", "additional_amenities",
                "safety_features", "safety_checklist");
        for (String count : new String[]{"accommodates", "bedrooms", "beds", "bathrooms"}) {
            r.put(count, or(r.optString(count), "1"));
        }
        // The listing editors (ListSpaceMoreDetails) read each time range as "HH:mm - HH:mm"; the app sends them unspaced.
        for (String times : new String[]{"night_availabletime", "hours_availabletime"}) {
            List<String> ranges = new ArrayList<>();
            for (String range : r.optString(times).split(",")) {
                if (!range.trim().isEmpty()) {
                    ranges.add(String.join(" - ", range.trim().split("\\s*-\\s*")));
                }
            }
            r.put(times, String.join(",", ranges));
        }
        return r;
    }

    /** A listing reservation / inquiry with its price breakdown (ProceedToPay, trips, host reservations). */
    private JSONObject reservationRow(JSONObject r, String viewer) throws JSONException {
        JSONObject l = byId("listings", r.optString("list_id")), host = user(r.optString("host_id")), guest = user(r.optString("guest_id"));
        JSONObject policy = byId("policies", str(l, "cancellation_policy"));
        boolean hourly = "perhour".equals(str(l, "duration_type"));
        long start = lng(r.optString("start_date")), end = lng(r.optString("end_date"));
        int units = 0;
        if (hourly) {
            for (String range : ids(r.optString("booking_timing"))) {
                String[] t = range.split("-");
                units += t.length == 2 ? Math.max(1, (minutes(t[1]) - minutes(t[0])) / 60) : 1;
            }
        } else {
            units = (int) ((end - start) / DAY);
        }
        units = Math.max(1, units);
        double price = num(hourly ? or(str(l, "hour_price"), str(l, "price")) : str(l, "price")), stay = price * units;
        double cleaning = num(str(l, "cleaning_fee")), deposit = num(str(l, "security_deposit")), service = num(str(l, "service_fee"));
        double site = Math.round(stay * num(db.getJSONObject("admin").optString("site_fee_percent")) / 100);
        String status = r.optString("status");
        boolean guestView = viewer.equals(r.optString("guest_id"));
        return o("id", id(r), "order_id", id(r), "type", r.optString("type"), "status", status, "date", r.optString("date"),
                "host_id", r.optString("host_id"), "host_name", name(host), "host_image", avatar(str(host, "user_image")),
                "guest_id", r.optString("guest_id"), "guest_name", name(guest), "guest_image", avatar(str(guest, "user_image")),
                "list_id", r.optString("list_id"), "list_name", str(l, "name"), "image_url", l == null ? "" : listingCard(l, viewer).optString("image_url"),
                "list_image", l == null ? "" : listingCard(l, viewer).optString("image_url"),
                "block", str(l, "blocked").equals("true") ? "yes" : "no",
                "cancel_status", bool(guestView && status.matches("Inquiry|Requested|Accepted") && end > now()),
                "accept_status", bool(!guestView && "Requested".equals(status)), "currency", str(byId("currencies", str(l, "currency_id")), "symbol"),
                "start_date", start, "end_date", end, "guest_count", r.optString("guest_count"), "total_days", units, "duration_type", str(l, "duration_type"),
                "normal_count", units, "normal_price", money(stay), "weekend_count", "", "weekend_price", "", "special_count", "", "special_price", "",
                "average_price", money(price), "cleaning_fee", money(cleaning), "security_deposit", deposit > 0 ? money(deposit) : "",
                "service_fee", money(service), "site_fee", money(site), "occupancy_tax", "0", "stay_fee", money(stay), "commission_fee", "0",
                "return_amount", "", "grand_total", money(stay + cleaning + deposit + service + site), "booking_timing", r.optString("booking_timing"),
                "cancellation_type", str(policy, "name"), "cancellation_policy", str(policy, "description"),
                "stripe_publishkey", db.getJSONObject("admin").optString("stripe_publishkey"), "chat_id", r.optString("chat_id"));
    }

    private JSONObject messageRow(JSONObject m) throws JSONException {
        JSONObject sender = user(m.optString("sender_id"));
        return o("message_id", id(m), "chat_id", m.optString("chat_id"), "sender_id", m.optString("sender_id"), "user_id", m.optString("sender_id"),
                "receiver_id", m.optString("receiver_id"), "user_name", name(sender), "user_image", avatar(str(sender, "user_image")),
                "message", m.optString("message"), "type", m.optString("type"), "attachment", img(m.optString("attachment")),
                "attachment_name", m.optString("attachment"), "chat_time", m.optString("time"),
                "read", bool(m.optBoolean("read")));
    }

    // ================================================================ state helpers

    private List<JSONObject> all(String table) throws JSONException {
        return objects(t(table));
    }

    private JSONArray t(String table) throws JSONException {
        return s.table(table);
    }

    private List<JSONObject> where(String table, String field, String value) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject row : all(table)) {
            if (row.optString(field).equals(value)) {
                r.add(row);
            }
        }
        return r;
    }

    /** Removes the rows whose field equals value; returns how many. */
    private int removeWhere(String table, String field, String value) throws JSONException {
        JSONArray rows = t(table);
        int removed = 0;
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.getJSONObject(i).optString(field).equals(value)) {
                rows.remove(i);
                removed++;
            }
        }
        return removed;
    }

    private JSONObject byId(String table, String id) throws JSONException {
        return id == null || id.isEmpty() ? null : s.find(table, "id", id);
    }

    private JSONObject user(String id) throws JSONException {
        return byId("users", id);
    }

    private JSONObject doctor(String id) throws JSONException {
        return byId("doctors", id);
    }

    private JSONObject byEmail(String email) throws JSONException {
        for (JSONObject u : all("users")) {
            if (!email.isEmpty() && u.optString("email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private JSONObject newUser(Map<String, String> q, String type) throws JSONException {
        JSONObject u = o("id", s.nextId("users"), "email", p(q, "email").toLowerCase(), "password", p(q, "password"), "first_name", p(q, "first_name"),
                "last_name", p(q, "last_name"), "user_type", type, "date_of_birth", p(q, "date_of_birth"), "gender", p(q, "gender"),
                "user_image", "", "currency_id", "1", "languages", new JSONArray(), "created", now());
        t("users").put(u.put("email_verified", false).put("phone_verified", false));
        return u;
    }

    private JSONObject settings(JSONObject u) throws JSONException {
        if (!u.has("settings")) {
            u.put("settings", o("push_notification", "enable", "notification_messages", "enable", "notification_reservation", "enable", "email_reservation", "enable"));
        }
        return u.getJSONObject("settings");
    }

    private boolean liked(String user, String doctor) throws JSONException {
        for (JSONObject like : where("likes", "user_id", user)) {
            if (like.optString("doctor_id").equals(doctor)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject reportOf(String reporter, String field, String target) throws JSONException {
        for (JSONObject r : where("reports", "user_id", reporter)) {
            if (r.optString(field).equals(target) && !target.isEmpty()) {
                return r;
            }
        }
        return null;
    }

    private JSONArray specialities(JSONObject d) throws JSONException {
        return named("specialities", d.optJSONArray("speciality_ids"));
    }

    private String specialityNames(JSONObject d) throws JSONException {
        List<String> names = new ArrayList<>();
        for (JSONObject sp : objects(specialities(d))) {
            names.add(sp.optString("name"));
        }
        return String.join(", ", names);
    }

    /** [{id, name}] of the rows of a table with the given ids. */
    private JSONArray named(String table, JSONArray ids) throws JSONException {
        JSONArray r = new JSONArray();
        for (String id : strings(ids)) {
            JSONObject row = byId(table, id);
            if (row != null) {
                r.put(o("id", id, "name", row.optString("name")));
            }
        }
        return r;
    }

    /** A whole table as rows of renamed fields: pairs (out name, table field). */
    private JSONArray rows(String table, String... pairs) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject row : all(table)) {
            JSONObject out = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                out.put(pairs[i], row.optString(pairs[i + 1]));
            }
            r.put(out);
        }
        return r;
    }

    private JSONObject list(String table, String... fields) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject row : all(table)) {
            JSONObject out = copy(row, new JSONObject(), fields);
            if (out.has("image")) {
                out.put("image", img(out.optString("image")));
            }
            r.put(out);
        }
        return ok("").put("result", r);
    }

    private boolean video(JSONObject d) throws JSONException {
        for (JSONObject slot : objects(d.optJSONArray("slots"))) {
            if ("videovisit".equals(slot.optString("type"))) {
                return true;
            }
        }
        return false;
    }

    private String slotBookingType(JSONObject d) throws JSONException {
        Set<String> types = new LinkedHashSet<>();
        for (JSONObject slot : objects(d.optJSONArray("slots"))) {
            types.add(slot.optString("type"));
        }
        return types.size() > 1 ? "both" : types.isEmpty() ? "" : types.iterator().next();
    }

    /** The doctor works on that day (GMT midnight epoch): not an off date, not a weekly holiday. */
    private boolean worksOn(JSONObject d, long day) throws JSONException {
        for (String off : strings(d.optJSONArray("offdate"))) {
            if (lng(off) / DAY == day / DAY) {
                return false;
            }
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(day * 1000);
        return !strings(d.optJSONArray("holiday")).contains(WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    private JSONObject bookingAt(String doctor, long date, String time, String patient) throws JSONException {
        for (JSONObject b : where("bookings", "doctor_id", doctor)) {
            if (lng(b.optString("date")) / DAY == date / DAY && minutes(b.optString("time")) == minutes(time) && b.optString("status").matches("pending|accepted")
                    && (patient.isEmpty() || patient.equals(b.optString("user_id")))) {
                return b;
            }
        }
        return null;
    }

    private long when(JSONObject b) {
        return lng(b.optString("date")) + minutes(b.optString("time")) * 60L;
    }

    /** Over (an hour after its start) or closed. */
    private boolean previous(JSONObject b) {
        return when(b) + 3600 < now() || b.optString("status").matches("cancelled|declined|refunded");
    }

    /** No accepted or requested reservation (other than except) overlaps [start, end). */
    private boolean free(JSONObject l, long start, long end, String except) throws JSONException {
        for (JSONObject r : where("reservations", "list_id", id(l))) {
            if (!id(r).equals(except) && r.optString("status").matches("Accepted|Requested")
                    && lng(r.optString("start_date")) < Math.max(end, start + 1) && lng(r.optString("end_date")) > start) {
                return false;
            }
        }
        return true;
    }

    private List<JSONObject> listings() throws JSONException {
        return where("listings", "status", "completed");
    }

    private List<JSONObject> typeList(String type) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject l : listings()) {
            if (!"featured".equals(type) || l.optBoolean("featured")) {
                r.add(l);
            }
        }
        if ("traverse".equals(type)) {
            r.sort((x, y) -> Integer.compare(countReviews(y), countReviews(x)));
        } else if ("recent".equals(type)) {
            r = newestFirst(r, "created");
        }
        return r;
    }

    private int countReviews(JSONObject l) {
        try {
            return where("reviews", "list_id", id(l)).size();
        } catch (JSONException e) {
            return 0;
        }
    }

    private boolean atLeast(JSONObject l, Map<String, String> q, String key) {
        return num(p(q, key)) <= 0 || num(l.optString(key)) >= num(p(q, key));
    }

    private String address(JSONObject l) throws JSONException {
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{l.optString("street_address"), l.optString("city"), l.optString("state"), str(byId("countries", l.optString("country_id")), "name")}) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return String.join(", ", parts);
    }

    private JSONObject chat(Map<String, String> q) throws JSONException {
        JSONObject c = byId("chats", or(p(q, "chat_id"), p(q, "id")));
        String booking = or(p(q, "booking_id"), p(q, "listingId"));
        return c != null || booking.isEmpty() ? c : s.find("chats", "booking_id", booking);
    }

    /** The latest reservation or inquiry of a listing conversation the user takes part in, or null. */
    private JSONObject reservationOfChat(String chatId, String uid) throws JSONException {
        JSONObject c = byId("chats", chatId);
        if (c == null || c.optString("list_id").isEmpty() || !has(c.optJSONArray("user_ids"), uid)) {
            return null;
        }
        List<JSONObject> found = newestFirst(where("reservations", "chat_id", chatId), "date");
        return found.isEmpty() ? null : found.get(0);
    }

    /** The conversation of two users about a booking or a listing, created when missing. */
    private JSONObject chatFor(String a, String b, String booking, String list) throws JSONException {
        for (JSONObject c : all("chats")) {
            if (has(c.optJSONArray("user_ids"), a) && has(c.optJSONArray("user_ids"), b) && c.optString("booking_id").equals(booking) && c.optString("list_id").equals(list)) {
                return c;
            }
        }
        JSONObject c = o("id", s.nextId("chats"), "user_ids", new JSONArray().put(a).put(b), "booking_id", booking, "list_id", list,
                "blocked_by", new JSONArray(), "created", now());
        t("chats").put(c);
        return c;
    }

    private String otherOf(JSONObject c, String uid) throws JSONException {
        for (String id : strings(c.optJSONArray("user_ids"))) {
            if (!id.equals(uid)) {
                return id;
            }
        }
        return uid;
    }

    private JSONObject lastMessage(JSONObject c) throws JSONException {
        // Newest first; messages of the same second in the order sent (the sort is stable: id first, then time).
        List<JSONObject> messages = c == null ? new ArrayList<>() : newestFirst(newestFirst(where("messages", "chat_id", id(c)), "id"), "time");
        return messages.isEmpty() ? null : messages.get(0);
    }

    private JSONObject addMessage(JSONObject c, String sender, String text, String type, String file) throws JSONException {
        String receiver = otherOf(c, sender);
        JSONObject m = o("id", s.nextId("messages"), "chat_id", id(c), "sender_id", sender, "receiver_id", receiver, "message", text,
                "type", type, "attachment", file, "time", now());
        t("messages").put(m.put("read", false));
        notify(receiver, sender, "message", text.isEmpty() ? "Sent an attachment" : text, byId("bookings", c.optString("booking_id")), c.optString("list_id"));
        return m;
    }

    /** A notification for user to; type is one the app's notification list draws (request, accepted, message, review ...). */
    private void notify(String to, String from, String type, String message, JSONObject booking, String list) throws JSONException {
        t("notifications").put(o("id", s.nextId("notifications"), "user_id", to, "from_id", from, "type", type, "message", message,
                "booking_id", str(booking, "id"), "list_id", list, "date", now()).put("read", false));
    }

    /** Turns the seed's "@day+N" strings into epoch seconds of GMT midnight N days from today. */
    private void resolveDays(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                if (o.get(k) instanceof String && o.getString(k).startsWith("@day")) {
                    o.put(k, String.valueOf(today() + Long.parseLong(o.getString(k).substring(4)) * DAY));
                } else {
                    resolveDays(o.get(k));
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                if (a.get(i) instanceof String && a.getString(i).startsWith("@day")) {
                    a.put(i, String.valueOf(today() + Long.parseLong(a.getString(i).substring(4)) * DAY));
                } else {
                    resolveDays(a.get(i));
                }
            }
        }
    }

    // ================================================================ value helpers

    /** A form field, trimmed; "" when missing. */
    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static String or(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** An object of key/value pairs; plain values become strings (the app reads every value as text). */
    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            r.put((String) kv[i], v == null ? "" : v instanceof JSONObject || v instanceof JSONArray ? v : String.valueOf(v));
        }
        return r;
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String k : keys) {
            Object v = from == null ? null : from.opt(k);
            to.put(k, v == null || v == JSONObject.NULL ? "" : v instanceof JSONObject || v instanceof JSONArray ? v : String.valueOf(v));
        }
        return to;
    }

    private static String id(JSONObject row) {
        return row.optString("id");
    }

    private static String str(JSONObject row, String key) {
        return row == null ? "" : row.optString(key);
    }

    private static String name(JSONObject u) {
        return u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    /** A profile picture address; users without a photo get the default avatar (the profile screens load it as given). */
    private String img(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? (name == null ? "" : name) : s.baseUrl() + "uploads/" + name;
    }

    /** A user's picture URL: a user without one gets the default picture (the app loads every user picture it is given). */
    private String avatar(String name) {
        return img(name == null || name.isEmpty() ? "default_user.png" : name);
    }

    private static String bool(boolean b) {
        return b ? "true" : "false";
    }

    private static boolean anyId(String id) {
        return id.isEmpty() || "0".equals(id);
    }

    private static String rating(List<JSONObject> reviews) {
        double sum = 0;
        for (JSONObject r : reviews) {
            sum += num(r.optString("rating"));
        }
        return reviews.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / reviews.size());
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long lng(String v) {
        return (long) num(v);
    }

    /** "9:00" / "09:30" -> minutes of the day. */
    private static int minutes(String time) {
        String[] t = time.trim().split(":");
        return t.length < 2 ? -1 : (int) num(t[0]) * 60 + (int) num(t[1]);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long today() {
        return now() / DAY * DAY;
    }

    private static String fmt(long epoch, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(epoch * 1000));
    }

    /** MM/dd/yyyy -> GMT midnight epoch seconds (a number is taken as it is). */
    private static long mdy(String date) {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return f.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return lng(date);
        }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** A JSON array text, a Java list text "[a, b]" or a comma list -> JSON array of values (objects kept). */
    private static JSONArray list(String text) {
        try {
            return new JSONArray(text.isEmpty() ? "[]" : text);
        } catch (JSONException e) {
            return arr(ids(text));
        }
    }

    /** Ids from a JSON array text or a comma list ("1,2", "[\"5\"]", "3"). */
    private static Set<String> ids(String text) {
        Set<String> r = new LinkedHashSet<>();
        for (String part : text.replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                r.add(part.trim());
            }
        }
        return r;
    }

    /** Names from [{"name":..}], ["English"] or "English,Hindi". */
    private static JSONArray names(String text) {
        JSONArray r = new JSONArray();
        JSONArray a = list(text);
        for (int i = 0; i < a.length(); i++) {
            JSONObject item = a.optJSONObject(i);
            String n = item != null ? item.optString("name") : a.optString(i);
            if (!n.isEmpty()) {
                r.put(n);
            }
        }
        return r;
    }

    private static List<String> strings(JSONArray a) {
        List<String> r = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            r.add(a.optString(i));
        }
        return r;
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null) {
                r.add(a.optJSONObject(i));
            }
        }
        return r;
    }

    private static JSONArray arr(Collection<?> items) {
        JSONArray r = new JSONArray();
        for (Object item : items) {
            r.put(item);
        }
        return r;
    }

    private static boolean has(JSONArray a, String value) {
        return strings(a).contains(value);
    }

    private static Set<String> intersect(JSONArray a, Set<String> b) {
        Set<String> r = new LinkedHashSet<>(strings(a));
        r.retainAll(b);
        return r;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows, String field) {
        List<JSONObject> r = new ArrayList<>(rows);
        r.sort((x, y) -> Long.compare(lng(y.optString(field)), lng(x.optString(field))));
        return r;
    }

    /** The offset/limit window of a list. */
    private static <T> List<T> page(List<T> rows, Map<String, String> q, int limit) {
        int from = Math.max(0, (int) num(p(q, "offset"))), size = p(q, "limit").isEmpty() ? limit : (int) num(p(q, "limit"));
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + Math.max(1, size)));
    }
}
