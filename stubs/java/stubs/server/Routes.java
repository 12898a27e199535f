/*
 * Stand-in for the app's server (see StubServer): the answer of every path the app calls, each
 * computed from what the Store holds, in the form its caller parses (the app's beans through
 * Gson, bare values, JsonMessage markers). Motor commands go to the bike stand-in
 * (stubs.bike.Bike) and come back with its reply; SMS codes are made here and printed, not sent.
 */
package stubs.server;

import static stubs.server.StubServer.as;
import static stubs.server.StubServer.map;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import stubs.bike.Bike;
import stubs.server.StubServer.Api;
import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Req;
import stubs.server.Store.Activity;
import stubs.server.Store.Comment;
import stubs.server.Store.Motor;
import stubs.server.Store.Spot;
import stubs.server.Store.Trip;
import stubs.server.Store.User;
import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.JsonSystem;
import wang.lvbu.mobile.bean.JsonTour;
import wang.lvbu.mobile.bean.JsonTrip;
import wang.lvbu.mobile.bean.JsonUser;
import wang.lvbu.mobile.bean.LoginUserStatus;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.mqtt.bean.DeviceInfo;

final class Routes {

    static final int PAGE_SIZE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;
    private final Store store;

    Routes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.api("api/app/Get_JsonApp_AppVersion_New", true, r -> store.appVersion);
        user();
        sms();
        server.api("api/system/Get_list_areaDict_selectByParentCode", true, r -> store.areas.stream()
                .filter(a -> a.parentCode.equals(r.str("parentCode"))).map(a -> as(JsonSystem.AreaDict.class, a)).collect(Collectors.toList()));
        Api iot = r -> {
            User u = self(r);
            return as(DeviceInfo.class, map("deviceId", u.iotDeviceId, "deviceName", u.iotDeviceName, "deviceSecret", u.iotDeviceSecret));
        };
        server.api("iot/Get_JsonIot_UserInfo", true, iot);
        server.api("iot/Get_JsonIot_UserInfo_shanghai", true, iot);
        motor();
        trip();
        tour();
        soap();
    }

    private void user() {
        server.api("api/user/Get_JsonUser_LoginUserStatus", false, r -> {
            User u = store.userByPhone(r.str("phone"));
            boolean right = u != null && !u.password.isEmpty() && u.password.equals(r.p.get("password"));
            return as(LoginUserStatus.class, map("registered", u != null, "passwordRight", right,
                    "token", right ? login(u) : null, "userId", right ? u.userId : null));
        });
        server.api("api/user/Get_userId_byToken", false, r -> {
            try {
                return String.valueOf(server.tokenUser(r.str("token"), r.str("authCode")).userId);
            } catch (Fail f) {
                return "0";
            }
        });
        server.api("api/user/Get_JsonUser_UserInfo_byUserId", true, r -> {
            User u = store.user(r.lng("userId"));
            return u == null ? null : as(JsonUser.UserInfo.class, u);
        });
        server.api("api/user/Get_JsonUser_UserArea_byUserId", true, r -> {
            User u = store.user(r.lng("userId"));
            return u == null ? null : as(JsonUser.UserArea.class, u, "areaNameP", store.areaName(u.areaCodeP),
                    "areaNameC", store.areaName(u.areaCodeC), "areaNameA", store.areaName(u.areaCodeA));
        });
        server.api("api/user/Get_JsonUser_UserFace_byUserId", true, r -> {
            User u = store.user(r.lng("userId"));
            return u == null ? null : as(JsonUser.UserFace.class, map("userId", u.userId, "fileName", u.face));
        });
        server.api("api/user/Get_JsonUser_UserTrip_byUserId", true, r -> {
            User u = store.user(r.lng("userId"));
            return u == null ? null : as(JsonUser.UserTrip.class, Store.totals(tripsWhere(t -> t.userId == u.userId)), "userId", u.userId);
        });
        server.api("api/user/Get_List_JsonMotor_MotorInfo_byUserId", true,
                r -> store.motorsOf(self(r).userId).stream().map(this::motorInfo).collect(Collectors.toList()));
        server.api("api/user/Check_userInfo_password", true, r -> {
            User u = self(r);
            return bool(!u.password.isEmpty() && u.password.equals(r.p.get("password")));
        });
        server.api("api/user/Set_userArea_update", true, r -> {
            User u = self(r);
            Store.Area p = store.area(r.str("areaCodeP")), c = store.area(r.str("areaCodeC")), a = store.area(r.str("areaCodeA"));
            if (p == null || c == null || !c.parentCode.equals(p.code)
                    || (!r.str("areaCodeA").isEmpty() && (a == null || !a.parentCode.equals(c.code)))) {
                return JsonMessage.False;
            }
            u.areaCodeP = p.code;
            u.areaCodeC = c.code;
            u.areaCodeA = a == null ? "" : a.code;
            return JsonMessage.True;
        });
        server.api("api/user/Set_userInfo_register_withReserve", false, r -> {
            String phone = r.str("phone");
            if (!phone.matches("1\\d{10}")) return registerFail("Wrong phone number");
            if (store.userByPhone(phone) != null) return registerFail("This phone is already registered");
            if (!useCode(phone, r.str("checkCode"))) return registerFail("Wrong verification code");
            User u = new User();
            u.userId = store.users.stream().mapToLong(x -> x.userId).max().orElse(10000) + 1;
            u.phone = phone;
            u.iotDeviceId = "dev" + u.userId;
            u.iotDeviceName = "app" + u.userId;
            u.iotDeviceSecret = String.format("%032x", new java.math.BigInteger(128, RANDOM));
            store.users.add(u);
            return as(JsonUser.UserRegisterStatus.class, map("registerSuccess", true, "token", login(u), "userId", u.userId));
        });
        server.api("api/user/Set_userInfo_update_nickname", true, r -> {
            User u = self(r);
            if (r.str("nickname").isEmpty()) return JsonMessage.False;
            u.nickname = r.str("nickname");
            return JsonMessage.True;
        });
        server.api("api/user/Set_userInfo_update_signature", true, r -> {
            self(r).signature = r.str("signature");
            return JsonMessage.True;
        });
        server.api("api/user/Set_userInfo_update_sex", true, r -> {
            User u = self(r);
            if (!Set.of("男", "女", "").contains(r.str("sex"))) return JsonMessage.False;
            u.sex = r.str("sex");
            return JsonMessage.True;
        });
        server.api("api/user/Set_userInfo_update_password_byUserId", true, r -> {
            User u = self(r);
            u.password = newPassword(r);
            return JsonMessage.SuccessString;
        });
        server.api("api/user/Set_userInfo_update_password_forgetPassword", false, r -> {
            User u = store.userByPhone(r.str("phone"));
            if (u == null) return q("This phone is not registered");
            String password = newPassword(r);
            if (!useCode(u.phone, r.str("checkCode"))) return q("Wrong verification code");
            u.password = password;
            return JsonMessage.SuccessString;
        });
        server.api("api/user/Set_userInfo_update_phone", true, r -> {
            User u = self(r);
            String phone = r.str("phoneNew");
            User other = store.userByPhone(phone);
            if (other != null && other != u) return q("This phone is already registered");
            String password = newPassword(r);
            if (!useCode(phone, r.str("checkCode"))) return q("Wrong verification code");
            u.phone = phone;
            u.password = password;
            return JsonMessage.SuccessString;
        });
    }

    private void sms() {
        server.api("api/sms/Set_smsSend_registerVerify", false, r -> {
            String phone = phone(r.str("phone"));
            if (store.userByPhone(phone) != null) return q("This phone is already registered");
            return sendCode(phone, "registering");
        });
        server.api("api/sms/Set_smsSend_userForgetPassword", false, r -> {
            String phone = phone(r.str("phone"));
            if (store.userByPhone(phone) == null) return q("This phone is not registered");
            return sendCode(phone, "a new password");
        });
        server.api("api/sms/Set_smsSend_userChangePhone", true, r -> {
            User u = self(r);
            String phone = phone(r.str("phone"));
            User other = store.userByPhone(phone);
            if (other != null && other != u) return q("This phone is already registered");
            return sendCode(phone, "changing the login phone of user " + u.userId);
        });
    }

    private void motor() {
        server.api("api/motor/Get_JsonMotor_MotorInfo_MotorDefault_byToken", true, r -> {
            Motor m = store.motor(r.user.defaultMotorId);
            return m == null || m.ownerId != r.user.userId ? null : motorInfo(m);
        });
        server.api("api/motor/Get_JsonMotor_MotorInfo20181215_byMotorId", true, r -> motorInfo(mine(r)));
        server.api("api/motor/Get_JsonMotor_MotorInfo2Volatile_byMotorId", true, r -> {
            Motor m = mine(r);
            live(m);
            return as(JsonMotor.MotorInfo2Volatile.class, m);
        });
        server.api("api/motor/Get_JsonMotor_MotorTrip_byMotorId", true, r -> {
            Motor m = mine(r);
            return as(JsonMotor.MotorTrip.class, Store.totals(tripsWhere(t -> t.motorId == m.motorId)), "motorId", m.motorId);
        });
        server.api("api/motor/Get_JsonMotor_BikePhoto_byMotorId", true, r -> {
            Motor m = mine(r);
            byte[] photo = m.photo.isEmpty() ? null : server.picture("bikePhoto", m.photo);
            return photo == null ? null : as(JsonMotor.BikePhoto.class, map("motorId", m.motorId, "len", photo.length, "fileName", m.photo));
        });
        server.api("api/motor/Get_JsonMotor_FirmwareInfo_New_byMotorId", true, r -> {
            Store.Firmware f = store.newestFirmware(mine(r).hardwareVersion);
            return f == null ? null : as(JsonMotor.FirmwareInfo.class, f);
        });
        server.api("api/motor/Get_JsonMotor_FirmwareUpgrade_byMotorId", true, r -> {
            Motor m = mine(r);
            String version = r.str("firmwareVersion");
            if (!version.isEmpty()) {
                Store.Firmware f = store.firmwares.stream().filter(x -> x.hardwareVersion.equals(m.hardwareVersion)
                        && x.firmwareVersion.equals(version)).findFirst().orElse(null);
                if (f == null) return q("No firmware " + version + " for this bike");
                Store.Upgrade u = new Store.Upgrade();
                u.motorId = m.motorId;
                u.firmwareVersion = f.firmwareVersion;
                u.hardwareVersion = f.hardwareVersion;
                u.maxSection = Math.max(1, f.maxSection);
                u.state = "F1";
                u.upgradeDate = now();
                m.upgrade = u;
                return as(JsonMotor.FirmwareUpgrade.class, u);
            }
            Store.Upgrade u = m.upgrade;
            if (u == null) return null;
            if ("F2".equals(u.state)) {
                u.state = "F4";
                u.overDate = now();
                m.firmwareVersion = u.firmwareVersion;
            } else if ("F1".equals(u.state)) {
                u.sectionAlready = Math.min(u.maxSection, u.sectionAlready + Math.max(1, u.maxSection / 2));
                if (u.sectionAlready == u.maxSection) u.state = "F2";
            }
            return as(JsonMotor.FirmwareUpgrade.class, u);
        });
        server.api("api/motor/Get_JsonTrip_LongitudeLatitude_byGPSAnswerContent", true, r -> gps(r.str("answerContent")));
        server.api("api/motor/Get_MotorIotDeadline_byMotorId", true, r -> q(mine(r).iotDeadline));
        server.api("api/motor/Get_motorIotManualFee_byMotorId", true, r -> q(server.getRoot() + "pay/renew?motorId=" + mine(r).motorId));
        server.api("api/motor/Set_MotorDefault_update", true, r -> {
            Motor m = store.motor(r.lng("motorId"));
            if (m == null || m.ownerId != r.user.userId) return JsonMessage.False;
            r.user.defaultMotorId = m.motorId;
            return JsonMessage.True;
        });
        server.api("api/motor/Set_bindByBarcode2", true, r -> {
            User u = self(r);
            String code = r.str("barcode");
            Motor m = store.motors.stream().filter(x -> code.equalsIgnoreCase(x.barcode) || code.equals(x.imei)).findFirst().orElse(null);
            if (m == null) return q("No bike has this barcode");
            if (m.ownerId != 0 && m.ownerId != u.userId) return q("This bike is bound to another user");
            if (m.ownerId == 0) {
                m.ownerId = u.userId;
                m.bindDate = now();
            }
            Motor current = store.motor(u.defaultMotorId);
            if (current == null || current.ownerId != u.userId) u.defaultMotorId = m.motorId;
            return q(String.valueOf(m.motorId));
        });
        server.api("api/motor/Set_bindByTransfer", true, r -> {
            User u = self(r);
            Motor m = mine(r);
            User to = store.userByPhone(r.str("phone"));
            if (to == null) return q("This phone is not registered");
            if (to == u) return q("The bike is already yours");
            m.ownerId = to.userId;
            m.bindDate = now();
            if (u.defaultMotorId == m.motorId) {
                u.defaultMotorId = store.motorsOf(u.userId).stream().mapToLong(x -> x.motorId).findFirst().orElse(0);
            }
            Motor theirs = store.motor(to.defaultMotorId);
            if (theirs == null || theirs.ownerId != to.userId) to.defaultMotorId = m.motorId;
            return JsonMessage.True;
        });
        server.api("api/motor/Set_motorInfo_motorName_update", true, r -> {
            Motor m = mine(r);
            if (r.str("motorName").isEmpty()) return JsonMessage.False;
            m.motorName = r.str("motorName");
            return JsonMessage.True;
        });
        Api command = r -> {
            Motor m = mine(r);
            String frame = r.str("sendContent"), answer = bike(m, frame);
            boolean answered = answer != null && !answer.isEmpty();
            if (answered) learn(m, answer);
            return as(JsonMotor.MotorCommand.class, map("id", r.str("id"), "motorId", m.motorId, "sendCode", r.str("sendCode"),
                    "sendContent", frame, "answerContent", answered ? answer : "", "answerResult", answered ? "02" : "01"));
        };
        server.api("api/motor/Set_motorCommandAndAnswer", true, command);
        server.api("api/motor/Set_motorCommandAndAnswer2", true, command);
    }

    private void trip() {
        server.api("api/trip/Get_JsonPage_TripHistroy", true,
                r -> page(store.finishedTrips(self(r).userId), this::history, r));
        for (String kind : List.of("day", "week", "month")) {
            server.api("api/trip/Get_JsonPage_TripStats_" + kind, true,
                    r -> page(store.stats(self(r).userId, kind), s -> as(JsonTrip.TripStats.class, s), r));
        }
        server.api("api/trip/Get_JsonPage_TripRanking", true, r -> page(ranking(r), s -> as(JsonTrip.TripRanking.class, s), r));
        server.api("api/trip/Get_tripRanking_Ranking_byUserId", true, r -> {
            long userId = r.lng("userId");
            return String.valueOf(ranking(r).stream().filter(x -> (Long) x.get("userId") == userId)
                    .map(x -> x.get("ranking")).findFirst().orElse(0));
        });
        server.api("api/trip/Get_JsonTrip_TripHistory_byTripId", true, r -> {
            Trip t = store.trip(r.str("tripId"));
            return t == null || t.ongoing || t.userId != r.user.userId ? null : history(t);
        });
        server.api("api/trip/Get_JsonTrip_TripNow_byMotorId", true, r -> {
            Motor m = mine(r);
            List<Trip> now = tripsWhere(t -> t.motorId == m.motorId && t.ongoing);
            return now.isEmpty() ? as(JsonTrip.TripNow.class, map("motorId", m.motorId)) : as(JsonTrip.TripNow.class, now.get(0));
        });
        server.api("api/trip/Get_List_JsonTrip_TripBaseStation_byTripId", true, r -> {
            Trip t = store.trip(r.str("tripId"));
            List<Object> list = new ArrayList<>();
            if (t == null || t.userId != r.user.userId) return list;
            LocalDateTime begin = LocalDateTime.parse(t.createDate, Store.TIME);
            for (int i = 0; i < t.points.size(); i++) {
                double[] p = t.points.get(i);
                long second = t.points.size() < 2 ? 0 : t.tripTime * i / (t.points.size() - 1);
                list.add(as(JsonTrip.TripBaseStation.class, map("id", t.tripId + "-" + (i + 1), "tripId", t.tripId,
                        "baseStation", "460-00-" + (9500 + i) + "-" + (3800 + 7 * i), "latitude", String.valueOf(p[0]),
                        "longitude", String.valueOf(p[1]), "address", "", "createDate", begin.plusSeconds(second).format(Store.TIME))));
            }
            return list;
        });
        server.api("api/trip/Get_TripBaseStationUser_stats", true, r -> {
            User u = self(r);
            String begin = time(r.str("dateBegin"), " 00:00:00"), end = time(r.str("dateEnd"), " 23:59:59");
            Set<Long> motors = new LinkedHashSet<>();
            List<Object> coords = new ArrayList<>();
            for (Trip t : store.finishedTrips(u.userId)) {
                if (t.createDate.compareTo(begin) < 0 || t.createDate.compareTo(end) > 0) continue;
                motors.add(t.motorId);
                for (double[] p : t.points) {
                    coords.add(map("motorId", t.motorId, "longitude", String.valueOf(p[1]), "latitude", String.valueOf(p[0])));
                }
            }
            return as(JsonTrip.TripBaseStationUser.class, map("motorList",
                    motors.stream().map(id -> map("motorId", id)).collect(Collectors.toList()), "coordList", coords));
        });
    }

    private void tour() {
        server.api("api/tour/Get_JsonPage_ScenicInfo_byArea", true, r -> {
            String p = r.str("areaCodeP"), c = r.str("areaCodeC"), a = r.str("areaCodeA");
            List<Spot> list = store.spots.stream().filter(s -> (p.isEmpty() || p.equals(s.areaCodeP))
                    && (c.isEmpty() || c.equals(s.areaCodeC)) && (a.isEmpty() || a.equals(s.areaCodeA)))
                    .sorted(Comparator.comparing((Spot s) -> s.createDate).reversed()).collect(Collectors.toList());
            return page(list, s -> as(JsonTour.ScenicInfo.class, s, "picPathM", s.pics.isEmpty() ? "" : scenicUrl(s.pics.get(0)),
                    "activityNumber", store.activities.stream().filter(x -> x.scenicId == s.scenicId).count()), r);
        });
        server.api("api/tour/Get_list_JsonTour_ScenicPic_selectByScenicId", true, r -> {
            Spot s = store.spot(r.lng("scenicId"));
            return s == null ? null : s.pics.stream().map(n -> as(JsonTour.ScenicPic.class,
                    map("picPathB", scenicUrl(n), "picPathS", scenicUrl(n) + "?size=small"))).collect(Collectors.toList());
        });
        server.api("api/tour/Set_scenicInfo_pageView_add", true, r -> {
            Spot s = store.spot(r.lng("scenicId"));
            if (s == null) return JsonMessage.False;
            s.pageView++;
            return JsonMessage.True;
        });
        server.api("api/tour/Get_JsonPage_ActivityInfo_byScenic", true, r -> {
            long scenicId = r.lng("scenicId");
            List<Activity> list = store.activities.stream().filter(a -> a.scenicId == scenicId)
                    .sorted(Comparator.comparing((Activity a) -> a.gatherDate).reversed()).collect(Collectors.toList());
            return page(list, a -> as(JsonTour.ActivityInfo.class, a, "nickname", nickname(a.userId), "userFacePathS", faceUrl(a.userId)), r);
        });
        server.api("api/tour/Get_JsonPage_ActivityJoin_byActivity", true, r -> {
            long activityId = r.lng("activityId");
            List<User> list = store.joins.stream().filter(j -> j.activityId == activityId).map(j -> store.user(j.userId))
                    .filter(u -> u != null).collect(Collectors.toList());
            return page(list, u -> as(JsonTour.ActivityJoin.class, u, "tripDist",
                    tripsWhere(t -> t.userId == u.userId).stream().mapToLong(t -> t.tripDist).sum(), "userFacePathS", faceUrl(u.userId)), r);
        });
        server.api("api/tour/Get_JsonPage_ActivityComment_byActivity", true, r -> {
            long activityId = r.lng("activityId");
            List<Comment> list = store.comments.stream().filter(c -> c.activityId == activityId).collect(Collectors.toList());
            Collections.reverse(list);
            list.sort(Comparator.comparing((Comment c) -> c.createDate).reversed());
            return page(list, c -> as(JsonTour.ActivityComment.class, c, "nickname", nickname(c.userId), "userFacePathS", faceUrl(c.userId)), r);
        });
        server.api("api/tour/Get_ActivityJoin_Status", true, r -> bool(store.joined(r.lng("activityId"), r.lng("userId"))));
        server.api("api/tour/Set_ActivityJoin_Join", true, r -> {
            User u = self(r);
            Activity a = store.activity(r.lng("activityId"));
            if (a == null || !"FF".equals(a.statusCode) || a.gatherDate.compareTo(now()) <= 0) return JsonMessage.FailString;
            if (!store.joined(a.activityId, u.userId)) {
                Store.Join j = new Store.Join();
                j.activityId = a.activityId;
                j.userId = u.userId;
                store.joins.add(j);
            }
            return JsonMessage.SuccessString;
        });
        server.api("api/tour/Set_ActivityJoin_Quit", true, r -> {
            User u = self(r);
            long activityId = r.lng("activityId");
            return store.joins.removeIf(j -> j.activityId == activityId && j.userId == u.userId)
                    ? JsonMessage.SuccessString : JsonMessage.FailString;
        });
        server.api("api/tour/Set_ActivityComment_insert", true, r -> {
            User u = self(r);
            Activity a = store.activity(r.lng("activityId"));
            if (a == null || r.str("comment").isEmpty()) return JsonMessage.FailString;
            Comment c = new Comment();
            c.activityId = a.activityId;
            c.userId = u.userId;
            c.comment = r.str("comment");
            c.createDate = now();
            store.comments.add(c);
            return JsonMessage.SuccessString;
        });
        server.api("api/tour/Set_ActivityInfo_insert", true, r -> {
            User u = self(r);
            Spot s = store.spot(r.lng("scenicId"));
            if (s == null) return q("No such scenic spot");
            for (String key : List.of("particular", "gatherAddress", "gatherDate", "phone", "dateBegin", "dateEnd")) {
                if (r.str(key).isEmpty()) return q("Missing " + key);
            }
            Activity a = new Activity();
            a.activityId = store.activities.stream().mapToLong(x -> x.activityId).max().orElse(0) + 1;
            a.scenicId = s.scenicId;
            a.userId = u.userId;
            a.particular = r.str("particular");
            a.gatherAddress = r.str("gatherAddress");
            a.gatherLongitude = number(r.str("gatherLongitude"));
            a.gatherLatitude = number(r.str("gatherLatitude"));
            a.gatherDate = time(r.str("gatherDate"), " 00:00:00");
            a.dateBegin = time(r.str("dateBegin"), " 00:00:00");
            a.dateEnd = time(r.str("dateEnd"), " 23:59:59");
            a.phone = r.str("phone");
            store.activities.add(a);
            return q(String.valueOf(a.activityId));
        });
    }

    /** WebServices/*.asmx: the picture arrives Base64-encoded; the result is the stored name or "error". */
    private void soap() {
        server.api("WebServices/user.asmx/Set_userFace_update", false, r -> {
            User u = server.authCodeUser(r.str("authCode"));
            if (u.userId != r.lng("userId")) return JsonMessage.Error;
            String name = "u" + u.userId + "_" + System.currentTimeMillis() + ".jpg";
            store.pictures.put("userFace/" + name, picture(r));
            u.face = name;
            return name;
        });
        server.api("WebServices/motor.asmx/Set_bikePhoto_update", false, r -> {
            User u = server.authCodeUser(r.str("authCode"));
            Motor m = store.motor(r.lng("motorId"));
            if (m == null || m.ownerId != u.userId) return JsonMessage.Error;
            String name = "b" + m.motorId + "_" + System.currentTimeMillis() + ".jpg";
            store.pictures.put("bikePhoto/" + name, picture(r));
            m.photo = name;
            return name;
        });
    }

    // ---- helpers ----

    private static byte[] picture(Req r) {
        try {
            byte[] bytes = java.util.Base64.getMimeDecoder().decode(r.str("bytes"));
            if (bytes.length == 0) throw new Fail(JsonMessage.Error);
            return bytes;
        } catch (IllegalArgumentException e) {
            throw new Fail(JsonMessage.Error);
        }
    }

    static String now() {
        return LocalDateTime.now().format(Store.TIME);
    }

    static String q(String text) {
        return StubServer.GSON.toJson(text);
    }

    static String bool(boolean b) {
        return b ? JsonMessage.True : JsonMessage.False;
    }

    /** "yyyy-MM-dd HH:mm:ss", or a bare date completed with the given time; a Fail otherwise. */
    static String time(String text, String timeOfDay) {
        // the statistics track screen widens its end to "... 23:59:59.998": the fraction is dropped
        String t = text.length() == 10 ? text + timeOfDay : text.length() > 19 ? text.substring(0, 19) : text;
        try {
            return LocalDateTime.parse(t, Store.TIME).format(Store.TIME);
        } catch (RuntimeException e) {
            throw new Fail(q("Wrong date " + text));
        }
    }

    static double number(String text) {
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Fail(q("Wrong number " + text));
        }
    }

    /** One page (pageIndex from 1, PAGE_SIZE rows) of the list, as JsonPage's list and param. */
    private static <T> Map<String, Object> page(List<T> all, Function<T, Object> bean, Req r) {
        int index;
        try {
            index = Math.max(1, Integer.parseInt(r.str("pageIndex")));
        } catch (NumberFormatException e) {
            index = 1;
        }
        int from = Math.min(all.size(), (index - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
        return map("list", all.subList(from, to).stream().map(bean).collect(Collectors.toList()),
                "param", map("pageIndex", index, "pageSize", PAGE_SIZE, "rowCount", all.size(),
                        "pageCount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    /** The user named by the userId parameter, who must be the token's user. */
    private static User self(Req r) {
        if (r.user == null || r.user.userId != r.lng("userId")) throw new Fail(JsonMessage.Error);
        return r.user;
    }

    /** The motor named by the motorId parameter, which must belong to the token's user. */
    private Motor mine(Req r) {
        Motor m = store.motor(r.lng("motorId"));
        if (m == null) throw new Fail(JsonMessage.Null);
        if (r.user == null || m.ownerId != r.user.userId) throw new Fail(JsonMessage.Error);
        return m;
    }

    private String login(User u) {
        String token = String.format("%032x", new java.math.BigInteger(128, RANDOM));
        store.tokens.put(token, u.userId);
        return token;
    }

    private static Object registerFail(String message) {
        return as(JsonUser.UserRegisterStatus.class, map("registerSuccess", false, "errorMessage", message));
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail(q("Wrong phone number"));
        return phone;
    }

    private static String newPassword(Req r) {
        String password = r.p.getOrDefault("passwordNew", "");
        if (password.trim().length() < 6) throw new Fail(q("The password needs at least 6 characters"));
        return password;
    }

    /** Makes a 6-digit code for the phone, keeps it and logs it instead of sending it. */
    private String sendCode(String phone, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        store.smsPending.put(phone, code);
        store.smsLast.put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + " (" + purpose + "): " + code);
        return JsonMessage.SuccessString;
    }

    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(store.smsPending.get(phone))) return false;
        store.smsPending.remove(phone);
        return true;
    }

    private List<Trip> tripsWhere(java.util.function.Predicate<Trip> test) {
        return store.trips.stream().filter(test).collect(Collectors.toList());
    }

    private String nickname(long userId) {
        User u = store.user(userId);
        return u == null ? "" : u.nickname;
    }

    private String faceUrl(long userId) {
        User u = store.user(userId);
        return u == null || u.face.isEmpty() ? "" : server.getRoot() + "pic/userFace/" + u.face;
    }

    private String scenicUrl(String name) {
        return server.getRoot() + "pic/scenic/" + name;
    }

    private Object history(Trip t) {
        Motor m = store.motor(t.motorId);
        return as(JsonTrip.TripHistory.class, t, "motorName", m == null ? "" : m.motorName,
                "mapUrl", server.getRoot() + "pic/tripMap/" + t.tripId + ".png");
    }

    private List<Map<String, Object>> ranking(Req r) {
        return store.ranking(r.str("dateKind"), r.str("rangeKind"), r.str("rangeCode"), r.str("sex"));
    }

    private MotorInfo motorInfo(Motor m) {
        live(m);
        return as(MotorInfo.class, m);
    }

    /** The bike stand-in's reply to a frame, null when it gives none. */
    private static String bike(Motor m, String frame) {
        try {
            return Bike.forImei(m.imei).answer(frame);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Level, mode, uphill gradient and level, lock and online state from the bike's status answer
     * (B0: 20..22 level, 22..24 mode, 24..26 gradient, 26..28 uphill level, 28..30 lock, 40..42
     * online) and the settings the bike holds, when it gives one; a silent bike is offline and
     * otherwise keeps the stored values.
     */
    private static void live(Motor m) {
        String a = bike(m, "B0F" + m.imei);
        if (a == null) {
            m.isOnline = false;
            return;
        }
        if (a.length() != 42 || !a.startsWith("B0") || !"01".equals(a.substring(18, 20))) return;
        try {
            m.powerLevel = Integer.parseInt(a.substring(20, 22));
            m.assistantMode = a.substring(22, 24);
            m.uphillGradient = Integer.parseInt(a.substring(24, 26));
            m.uphillPowerLevel = Integer.parseInt(a.substring(26, 28));
            m.lockStatus = "01".equals(a.substring(28, 30));
            m.isOnline = "01".equals(a.substring(40, 42));
            int[] s = Bike.forImei(m.imei).settings();
            m.autolockTimespan = s[0];
            m.speedLimitValue = s[1];
            m.bikeWeight = s[2] / 10F;
            m.loadWeight = s[3] / 10F;
            m.circumference = (float) s[4];
        } catch (NumberFormatException ignored) {
            // not a status answer
        }
    }

    /** Keeps the settings an answered command reports (same layout as the app reads). */
    private static void learn(Motor m, String a) {
        if (a.length() < 22 || !"01".equals(a.substring(18, 20))) return;
        try {
            switch (a.substring(0, 2)) {
                case "A2": if (a.length() == 22) m.autolockTimespan = Integer.parseInt(a.substring(20, 22)); break;
                case "A6": if (a.length() == 22) m.speedLimitValue = Integer.parseInt(a.substring(20, 22)); break;
                case "AE": if (a.length() == 24) m.bikeWeight = Integer.parseInt(a.substring(20, 24)) / 10F; break;
                case "AF": if (a.length() == 24) m.loadWeight = Integer.parseInt(a.substring(20, 24)) / 10F; break;
                case "D0": if (a.length() == 26) m.circumference = (float) Integer.parseInt(a.substring(22, 26)); break;
                case "C4": if (a.length() == 22) m.assistantMode = a.substring(20, 22); break;
                default: break;
            }
        } catch (NumberFormatException ignored) {
            // not a settings answer
        }
    }

    /** The position in the bike's GPS answer (A7), read with the bike stand-in's own layout. */
    static Object gps(String answer) {
        double[] p = Bike.position(answer);
        return p == null ? null : as(JsonTrip.LongitudeLatitude.class, map("kind", "10", "latitude", p[0], "longitude", p[1]));
    }
}
