/*
 * Builds the parameter maps for every server call the app makes, and holds the base URLs for the
 * API and for served images and PDFs. Each map holds a tag naming the action plus that action's
 * fields. Every method returns a fresh HashMap, which the caller passes to RunApi.post to be sent
 * as the body of a POST to APP_URL; the class keeps no state between calls. Only checkoutInitiated
 * reads anything itself: it pulls the user's id and profile from AppManager instead of taking them
 * as arguments.
 */
package co.lorrefen.study.trend1.service;

import android.content.Context;

import co.lorrefen.study.trend1.players.exo.utils.AppManager;

import java.util.HashMap;
import java.util.Map;

public class UserFunction {
    /**
     * The host can be overridden with the study.api.host system property, which is read once when
     * the class loads; every URL below is built from it, so a later change to the property has no
     * effect.
     */
    private static final String HOST = System.getProperty("study.api.host", "https://studyapp.example");
    /**
     * This is the single endpoint RunApi posts to, so calls are told apart only by their tag
     * parameter, not by path.
     */
    public static final String APP_URL = HOST + "/study_api_u10/";
    /**
     * This and the other hosts below are folder prefixes ending in a slash, so a file name
     * appended directly forms the full URL.
     */
    public static final String VIDEO_IMAGE_HOST = HOST + "/adminImage/video/";
    public static final String QUESTION_IMAGE_HOST = HOST + "/adminImage/question/";
    public static final String COURSE_IMAGE_HOST = HOST + "/adminImage/course/";
    public static final String PDF_HOST = HOST + "/adminImage/pdfFile/";
    public static final String BANNER_IMAGE_HOST = HOST + "/adminImage/banner/";
    public static final String EVENT_IMAGE_HOST = HOST + "/adminImage/event/";

    /**
     * Each value is sent verbatim as the tag parameter, so renaming one here changes which action
     * the request names.
     */
    private final String loginTag = "login";
    private final String registerOTPTag = "resisterOTP";
    private final String registerTag = "resister";
    private final String forgotOTPTag = "forgotOTP";
    private final String validateForgotOTPTag = "validateForgotOTP";
    private final String resetPasswordTag = "resetPassword";
    private final String allCoursesTag = "allCourses";
    private final String topCoursesTag = "topCourses";
    private final String myCoursesTag = "myCourses";
    private final String mySubjectTag = "mySubject";
    private final String myCourseVideoTag = "myCourseVideo";
    private final String allCourseVideoTag = "allCourseVideo";
    private final String myCoursePdfTag = "myCoursePdf";
    private final String allCoursePdfTag = "allCoursePdf";
    private final String liveClassTag = "liveClass";
    private final String bannerTag = "banner";
    private final String courseInfoTag = "courseInfo";
    private final String freeCourseVideoTag = "freeCourseVideo";
    private final String freeCoursePdfTag = "freeCoursePdf";
    private final String booksTag = "books";
    private final String testCourseListTag = "testCourseList";
    private final String testListTag = "testList";
    private final String freeTestTag = "freeTest";
    private final String onlineTestTag = "onlineTest";
    private final String saveTestRankTag = "saveTestRank";
    private final String testTopRankTag = "testTopRank";
    private final String saveTestTag = "saveTest";
    private final String deleteSavedTestTag = "deleteSavedTest";
    private final String checkoutInitiatedTag = "checkoutInitiated";
    private final String checkoutUpdateTag = "checkoutUpdate";
    private final String checkoutCompletedTag = "checkoutCompleted";
    private final String myCommentsTag = "myComments";
    private final String sendCommentTag = "sendComment";
    private final String deviceVerificationTag = "deviceVerification";
    private final String eventWatchingTag = "eventWatching";
    private final String getPlansTag = "getPlans";

    /**
     * The mobile number is sent as the login id, and the device's androidId travels with the
     * credentials.
     */
    public Map<String, String> loginAPI(String mobilenumber, String loginpassword, String androidId) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", loginTag);
        keys.put("mobile", mobilenumber);
        keys.put("password", loginpassword);
        keys.put("androidId", androidId);

        return keys;
    }

    /**
     * Sends only the tag and the mobile number; register later sends an otp field for the same
     * mobile key.
     */
    public Map<String, String> registerOTP(String mobile) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", registerOTPTag);
        keys.put("mobile", mobile);

        return keys;
    }

    /**
     * The userCollege argument is sent under the state key and fcm under fcmId; the otp and
     * androidId go with the rest of the profile in one request.
     */
    public Map<String, String> register(String userName, String userMobile, String userEmail, String userCollege, String userPassword, String fcm, String otp, String androidId) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", registerTag);
        keys.put("name", userName);
        keys.put("mobile", userMobile);
        keys.put("email", userEmail);
        keys.put("state", userCollege);
        keys.put("password", userPassword);
        keys.put("fcmId", fcm);
        keys.put("otp", otp);
        keys.put("androidId", androidId);

        return keys;
    }

    /**
     * forgotOTP, validateForgotOTP and resetPassword all identify the account by the same mobile
     * field, so the same number has to be passed to each of them.
     */
    public Map<String, String> forgotOTP(String mobile) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", forgotOTPTag);
        keys.put("mobile", mobile);

        return keys;
    }

    public Map<String, String> validateForgotOTP(String number, String otp) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", validateForgotOTPTag);
        keys.put("mobile", number);
        keys.put("otp", otp);

        return keys;
    }

    public Map<String, String> resetPassword(String number, String password) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", resetPasswordTag);
        keys.put("mobile", number);
        keys.put("password", password);

        return keys;
    }

    /**
     * allCourses, myCourses and topCourses differ only in tag; each sends just the user id.
     */
    public Map<String, String> allCourses(String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", allCoursesTag);
        keys.put("userId", uid);

        return keys;
    }

    public Map<String, String> myCourses(String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", myCoursesTag);
        keys.put("userId", uid);

        return keys;
    }

    public Map<String, String> topCourses(String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", topCoursesTag);
        keys.put("userId", uid);

        return keys;
    }

    /**
     * Keyed by course id alone, with no user id.
     */
    public Map<String, String> mySubject(String cid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", mySubjectTag);
        keys.put("courseId", cid);

        return keys;
    }

    /**
     * The four video and PDF list calls share one shape, subjectId plus userId, and differ only in
     * tag.
     */
    public Map<String, String> myCourseVideo(String sid, String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", myCourseVideoTag);
        keys.put("subjectId", sid);
        keys.put("userId", uid);

        return keys;
    }

    public Map<String, String> allCourseVideo(String sid, String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", allCourseVideoTag);
        keys.put("subjectId", sid);
        keys.put("userId", uid);

        return keys;
    }

    public Map<String, String> myCoursePdf(String sid, String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", myCoursePdfTag);
        keys.put("subjectId", sid);
        keys.put("userId", uid);

        return keys;
    }

    public Map<String, String> allCoursePdf(String sid, String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", allCoursePdfTag);
        keys.put("subjectId", sid);
        keys.put("userId", uid);

        return keys;
    }

    /**
     * liveClass and banner send only the user id besides the tag.
     */
    public Map<String, String> liveClass(String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", liveClassTag);
        keys.put("userId", uid);

        return keys;
    }

    public Map<String, String> banner(String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", bannerTag);
        keys.put("userId", uid);

        return keys;
    }

    public Map<String, String> courseInfo(String cid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", courseInfoTag);
        keys.put("courseId", cid);

        return keys;
    }

    /**
     * freeCourseVideo, freeCoursePdf and books send the tag with no user or course field.
     */
    public Map<String, String> freeCourseVideo() {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", freeCourseVideoTag);

        return keys;
    }

    public Map<String, String> freeCoursePdf() {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", freeCoursePdfTag);

        return keys;
    }

    public Map<String, String> books() {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", booksTag);

        return keys;
    }

    /**
     * ft is passed through unchanged as fetchType; note that the user id comes first in the
     * argument list.
     */
    public Map<String, String> testCourseList(String uid, String ft) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", testCourseListTag);
        keys.put("fetchType", ft);
        keys.put("userId", uid);

        return keys;
    }

    /**
     * Takes the user id first and the course id second; onlineTest reverses this pattern and takes
     * the test id first.
     */
    public Map<String, String> testList(String uid, String cid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", testListTag);
        keys.put("userId", uid);
        keys.put("courseId", cid);

        return keys;
    }

    public Map<String, String> freeTest(String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", freeTestTag);
        keys.put("userId", uid);

        return keys;
    }

    /**
     * Takes the test id first and the user id second, the reverse of saveTest and deleteSavedTest.
     */
    public Map<String, String> onlineTest(String tid, String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", onlineTestTag);
        keys.put("testId", tid);
        keys.put("userId", uid);

        return keys;
    }

    /**
     * The int score becomes its decimal text, so 85 is sent as "85" and -3 as "-3", because every
     * form value here is a String.
     */
    public Map<String, String> saveTestRank(String userId, String testId, int scoreP) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", saveTestRankTag);
        keys.put("userId", userId);
        keys.put("testId", testId);
        keys.put("score", String.valueOf(scoreP));

        return keys;
    }

    /**
     * The method name differs from its tag, testTopRank, and only the tag reaches the server.
     */
    public Map<String, String> getTestTopRank(String testId) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", testTopRankTag);
        keys.put("testId", testId);

        return keys;
    }

    /**
     * saveTest and deleteSavedTest send identical fields in the order uid then tid, and differ
     * only in tag.
     */
    public Map<String, String> saveTest(String uid, String tid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", saveTestTag);
        keys.put("userId", uid);
        keys.put("testId", tid);

        return keys;
    }

    public Map<String, String> deleteSavedTest(String uid, String tid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", deleteSavedTestTag);
        keys.put("userId", uid);
        keys.put("testId", tid);

        return keys;
    }

    /**
     * User fields come from AppManager rather than from arguments, so they hold whatever is stored
     * at call time and are empty strings after logout. orderTag is sent as orderId,
     * orderOriginalPrice as coursePrice and orderPrice as amount.
     */
    public Map<String, String> checkoutInitiated(Context context, String orderTag, String orderCourseId, String orderCourseName, String orderOriginalPrice, String orderPrice, String orderStatus) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", checkoutInitiatedTag);
        keys.put("orderId", orderTag);
        // getInstance keeps the context from its first call, so the context passed here is used
        // only if AppManager has not been created yet.
        keys.put("userId", AppManager.getInstance(context).getUserId());
        keys.put("userName", AppManager.getInstance(context).getProfileName());
        keys.put("userEmail", AppManager.getInstance(context).getProfileEmail());
        keys.put("userMobile", AppManager.getInstance(context).getProfileMobile());
        keys.put("courseId", orderCourseId);
        keys.put("courseName", orderCourseName);
        keys.put("coursePrice", orderOriginalPrice);
        keys.put("amount", orderPrice);
        keys.put("status", orderStatus);

        return keys;
    }

    /**
     * Sends the orderTag as orderId, the same field that checkoutInitiated and checkoutCompleted
     * use, together with the new status.
     */
    public Map<String, String> checkoutUpdate(String orderTag, String orderStatus) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", checkoutUpdateTag);
        keys.put("orderId", orderTag);
        keys.put("status", orderStatus);

        return keys;
    }

    /**
     * cpid is sent as coursePackageId and orderPayId as payId, alongside the final status.
     */
    public Map<String, String> checkoutCompleted(String orderTag, String orderPayId, String orderStatus, String cpid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", checkoutCompletedTag);
        keys.put("orderId", orderTag);
        keys.put("payId", orderPayId);
        keys.put("status", orderStatus);
        keys.put("coursePackageId", cpid);

        return keys;
    }

    /**
     * getMyComments and sendComment both key by userId and videoId; sendComment also carries the
     * display name and sends the text as message.
     */
    public Map<String, String> getMyComments(String uid, String vid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", myCommentsTag);
        keys.put("userId", uid);
        keys.put("videoId", vid);

        return keys;
    }

    public Map<String, String> sendComment(String uid, String name, String vidid, String comment) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", sendCommentTag);
        keys.put("userId", uid);
        keys.put("name", name);
        keys.put("videoId", vidid);
        keys.put("message", comment);

        return keys;
    }

    /**
     * The Android id is sent with the user id under the same androidId field that loginAPI and
     * register use.
     */
    public Map<String, String> deviceVerification(String andId, String uid) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", deviceVerificationTag);
        keys.put("androidId", andId);
        keys.put("userId", uid);

        return keys;
    }

    /**
     * Sends userId, name, videoId and action in one form; nothing is checked here, so empty or
     * null values go through as given.
     */
    public Map<String, String> eventWatching(String userId, String name, String videoId, String action) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", eventWatchingTag);
        keys.put("userId", userId);
        keys.put("name", name);
        keys.put("videoId", videoId);
        keys.put("action", action);

        return keys;
    }

    /**
     * Sends only the course id, so the request carries nothing about the user.
     */
    public Map<String, String> getPlans(String courseId) {
        Map<String, String> keys = new HashMap<>();
        keys.put("tag", getPlansTag);
        keys.put("courseId", courseId);

        return keys;
    }

}
