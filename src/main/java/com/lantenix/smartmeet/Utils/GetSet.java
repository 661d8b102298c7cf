package com.lantenix.smartmeet.Utils;

/**
 * The in-memory session of the signed-in user, restored from the "meetdocpref" preferences by the
 * screens and cleared by reset() on logout.
 */
public class GetSet {

    private static boolean logged = false;
    private static String userId = "", userType = "", firstName = "", lastName = "",
            userImage = "", email = "", password = "", dob = "", referUrl = "",
            isCalendar = "", ispayout = "", hospital_status = "", socialLogin = "",
            token = "", msgCount = "", reviewCount = "", bookingCount = "", notifyCount = "";

    /** Clears the whole session; every value is then "" (the screens read them without null checks). */
    public static void reset() {
        logged = false;
        userId = userType = firstName = lastName = userImage = email = password = dob = referUrl = "";
        isCalendar = ispayout = hospital_status = socialLogin = token = "";
        msgCount = reviewCount = bookingCount = notifyCount = "";
    }

    public static void setLogged(boolean logged) { GetSet.logged = logged; }

    public static String getUserId() { return userId; }
    public static void setUserId(String userId) { GetSet.userId = userId; }

    public static String getUserType() { return userType; }
    public static void setUserType(String userType) { GetSet.userType = userType; }

    public static String getFirstName() { return firstName; }
    public static void setFirstName(String firstName) { GetSet.firstName = firstName; }

    public static String getLastName() { return lastName; }
    public static void setLastName(String lastName) { GetSet.lastName = lastName; }

    public static String getUserImage() { return userImage; }
    public static void setUserImage(String userImage) { GetSet.userImage = userImage; }

    public static String getEmail() { return email; }
    public static void setEmail(String email) { GetSet.email = email; }

    public static String getPassword() { return password; }
    public static void setPassword(String password) { GetSet.password = password; }

    public static String getDob() { return dob; }
    public static void setDob(String dob) { GetSet.dob = dob; }

    public static String getReferUrl() { return referUrl; }
    public static void setReferUrl(String referUrl) { GetSet.referUrl = referUrl; }

    public static String getIsCalendar() { return isCalendar; }
    public static void setIsCalendar(String isCalendar) { GetSet.isCalendar = isCalendar; }

    public static String getIspayout() { return ispayout; }
    public static void setIspayout(String ispayout) { GetSet.ispayout = ispayout; }

    public static String getHospital_status() { return hospital_status; }
    public static void setHospital_status(String hospital_status) { GetSet.hospital_status = hospital_status; }

    public static void setSocialLogin(String socialLogin) { GetSet.socialLogin = socialLogin; }

    /** The push token of this device; "" until a token is known. */
    public static String getToken() { return token; }

    public static String getMsgCount() { return msgCount; }
    public static void setMsgCount(String msgCount) { GetSet.msgCount = msgCount; }

    public static String getReviewCount() { return reviewCount; }
    public static void setReviewCount(String reviewCount) { GetSet.reviewCount = reviewCount; }

    public static String getBookingCount() { return bookingCount; }
    public static void setBookingCount(String bookingCount) { GetSet.bookingCount = bookingCount; }

    public static String getNotifyCount() { return notifyCount; }
    public static void setNotifyCount(String notifyCount) { GetSet.notifyCount = notifyCount; }
}
