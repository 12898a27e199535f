/*
 * Stand-in for the app's server (see StubServer): what the server stores, in memory. Users with
 * passwords, tokens and IoT credentials, SMS codes it made, motors with their owners, trips with
 * base-station points, the area dictionary, scenic spots with pictures, activities, joins and
 * comments, firmware and app versions, uploaded pictures. Each start loads a fresh copy of the
 * seed stubs/data/server_seed.json and turns its relative times into dates; the queries the
 * answers need (pages, statistics, rankings) are computed from these lists.
 */
package stubs.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import stubs.bike.Bike;
import wang.lvbu.mobile.bean.JsonApp;

final class Store {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static final class User {
        long userId, defaultMotorId;
        String phone, password = "", nickname = "", sex = "", signature = "", face = "";
        String areaCodeP = "", areaCodeC = "", areaCodeA = "";
        String iotDeviceId, iotDeviceName, iotDeviceSecret;
    }

    /** Field names follow MotorInfo, so a Motor converts straight into one. */
    static final class Motor {
        long motorId, ownerId;
        String imei, iccid, barcode, motorName, bluetoothAddress, hardwareVersion, firmwareVersion, bindDate;
        String typeName, statusCode, assistantMode, photo = "", iotDeviceName, iotDeviceSecret, iotDeadline;
        int powerLevel, autolockTimespan, speedLimitValue, uphillGradient, uphillPowerLevel, bindDaysAgo, iotDaysLeft;
        Float circumference, bikeWeight, loadWeight;
        boolean lockStatus, isOnline;
        /** Where the bike stands, handed to the bike stand-in. */
        double latitude, longitude;
        transient Upgrade upgrade;
    }

    /** A firmware upgrade in progress (or done): moved on by each progress request. */
    static final class Upgrade {
        long motorId;
        String firmwareVersion, hardwareVersion, state, upgradeDate, overDate;
        int sectionAlready, maxSection;
    }

    /** Field names follow JsonTrip.TripHistory / TripNow. */
    static final class Trip {
        String tripId, createDate, overDate, at;
        long userId, motorId, tripDist, tripDistUphill, tripTime, tripTimeUphill, consumeJoule, consumeJouleUphill;
        double maxSpeed;
        int daysAgo;
        boolean ongoing;
        List<double[]> points = new ArrayList<>();
    }

    static final class Area {
        String code, name, parentCode;
    }

    static final class Spot {
        int scenicId, activityNumber, daysAgo, pageView;
        long userId;
        String name, introSimple, introParticular, address, createDate, areaCodeP = "", areaCodeC = "", areaCodeA = "";
        double longitude, latitude;
        List<String> pics = new ArrayList<>();
    }

    static final class Activity {
        long activityId, userId;
        int scenicId, gatherInDays, hours;
        String particular, dateBegin, dateEnd, gatherDate, gatherAddress, phone, statusCode = "FF", at;
        double gatherLongitude, gatherLatitude;
    }

    static final class Join {
        long activityId, userId;
    }

    static final class Comment {
        long activityId, userId;
        int hoursAgo;
        String comment, createDate;
    }

    static final class Firmware {
        String hardwareVersion, firmwareVersion;
        int maxSection, len;
    }

    List<User> users = new ArrayList<>();
    List<Motor> motors = new ArrayList<>();
    List<Trip> trips = new ArrayList<>();
    List<Area> areas = new ArrayList<>();
    List<Spot> spots = new ArrayList<>();
    List<Activity> activities = new ArrayList<>();
    List<Join> joins = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Firmware> firmwares = new ArrayList<>();
    JsonApp.AppVersion appVersion;

    transient Map<String, Long> tokens = new HashMap<>();
    /** Codes made and not used yet, and the last code made, per phone. */
    transient Map<String, String> smsPending = new HashMap<>(), smsLast = new HashMap<>();
    /** Uploaded pictures by "folder/name"; seeded names get a generated picture. */
    transient Map<String, byte[]> pictures = new HashMap<>();

    static Store load(String resource) {
        try (Reader in = new InputStreamReader(Objects.requireNonNull(Store.class.getClassLoader().getResourceAsStream(resource),
                resource), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            s.settle(LocalDateTime.now().withNano(0));
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the server seed " + resource, e);
        }
    }

    /** Turns the seed's relative times into dates. */
    private void settle(LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        for (Motor m : motors) {
            m.bindDate = now.minusDays(m.bindDaysAgo).format(TIME);
            m.iotDeadline = today.plusDays(m.iotDaysLeft).format(DAY);
            Bike.forImei(m.imei).setPosition(m.latitude, m.longitude);
        }
        for (Trip t : trips) {
            LocalDateTime begin = t.ongoing ? now.minusSeconds(t.tripTime)
                    : today.minusDays(t.daysAgo).atTime(LocalTime.parse(t.at));
            if (!t.ongoing && begin.plusSeconds(t.tripTime + 60).isAfter(now)) {
                begin = now.minusSeconds(t.tripTime + 60);
                if (begin.isBefore(today.atStartOfDay())) begin = today.atStartOfDay();
            }
            t.createDate = begin.format(TIME);
            t.overDate = t.ongoing ? null : begin.plusSeconds(t.tripTime).format(TIME);
        }
        for (Spot s : spots) s.createDate = now.minusDays(s.daysAgo).format(TIME);
        for (Activity a : activities) {
            LocalDateTime gather = today.plusDays(a.gatherInDays).atTime(LocalTime.parse(a.at));
            a.gatherDate = gather.format(TIME);
            a.dateBegin = gather.format(TIME);
            a.dateEnd = gather.plusHours(Math.max(1, a.hours)).format(TIME);
        }
        for (Comment c : comments) c.createDate = now.minusHours(c.hoursAgo).format(TIME);
    }

    // ---- look-ups ----

    User user(long userId) {
        return users.stream().filter(u -> u.userId == userId).findFirst().orElse(null);
    }

    User userByPhone(String phone) {
        return users.stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    Motor motor(long motorId) {
        return motors.stream().filter(m -> m.motorId == motorId).findFirst().orElse(null);
    }

    List<Motor> motorsOf(long userId) {
        return motors.stream().filter(m -> m.ownerId == userId).collect(Collectors.toList());
    }

    Trip trip(String tripId) {
        return trips.stream().filter(t -> t.tripId.equals(tripId)).findFirst().orElse(null);
    }

    Area area(String code) {
        return areas.stream().filter(a -> a.code.equals(code)).findFirst().orElse(null);
    }

    String areaName(String code) {
        Area a = code == null ? null : area(code);
        return a == null ? "" : a.name;
    }

    Spot spot(long scenicId) {
        return spots.stream().filter(s -> s.scenicId == scenicId).findFirst().orElse(null);
    }

    Activity activity(long activityId) {
        return activities.stream().filter(a -> a.activityId == activityId).findFirst().orElse(null);
    }

    boolean joined(long activityId, long userId) {
        return joins.stream().anyMatch(j -> j.activityId == activityId && j.userId == userId);
    }

    /** Newest published firmware for a hardware version, null when there is none. */
    Firmware newestFirmware(String hardwareVersion) {
        return firmwares.stream().filter(f -> f.hardwareVersion.equals(hardwareVersion))
                .max(Comparator.comparingLong(f -> Long.decode(f.firmwareVersion))).orElse(null);
    }

    List<Trip> finishedTrips(long userId) {
        return trips.stream().filter(t -> t.userId == userId && !t.ongoing)
                .sorted(Comparator.comparing((Trip t) -> t.createDate).reversed()).collect(Collectors.toList());
    }

    // ---- statistics and rankings ----

    /** Start of the day, week (Monday) or month holding the date. */
    static LocalDate periodStart(String kind, LocalDate date) {
        switch (kind) {
            case "week": return date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            case "month": return date.withDayOfMonth(1);
            default: return date;
        }
    }

    static LocalDate periodEnd(String kind, LocalDate start) {
        switch (kind) {
            case "week": return start.plusDays(6);
            case "month": return start.with(TemporalAdjusters.lastDayOfMonth());
            default: return start;
        }
    }

    /** The period's name in the form the statistics list shows: day, week of year, or month. */
    static String periodName(String kind, LocalDate start) {
        switch (kind) {
            case "week": return start.get(IsoFields.WEEK_BASED_YEAR) + "-" + String.format("%02d", start.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
            case "month": return start.format(DateTimeFormatter.ofPattern("yyyy-MM"));
            default: return start.format(DAY);
        }
    }

    static LocalDate dateOf(Trip t) {
        return LocalDateTime.parse(t.createDate, TIME).toLocalDate();
    }

    /** Totals per period of a user's finished trips, newest period first (JsonTrip.TripStats fields). */
    List<Map<String, Object>> stats(long userId, String kind) {
        Map<LocalDate, List<Trip>> byPeriod = new LinkedHashMap<>();
        for (Trip t : finishedTrips(userId)) {
            byPeriod.computeIfAbsent(periodStart(kind, dateOf(t)), k -> new ArrayList<>()).add(t);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        byPeriod.forEach((start, ts) -> {
            Map<String, Object> s = totals(ts);
            s.put("statsKind", kind);
            s.put("statsDWM", periodName(kind, start));
            s.put("dateBegin", start.atStartOfDay().format(TIME));
            s.put("dateEnd", periodEnd(kind, start).atTime(23, 59, 59).format(TIME));
            s.put("userId", userId);
            list.add(s);
        });
        return list;
    }

    static Map<String, Object> totals(List<Trip> ts) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("tripDist", ts.stream().mapToLong(t -> t.tripDist).sum());
        s.put("tripDistUphill", ts.stream().mapToLong(t -> t.tripDistUphill).sum());
        s.put("tripTime", ts.stream().mapToLong(t -> t.tripTime).sum());
        s.put("tripTimeUphill", ts.stream().mapToLong(t -> t.tripTimeUphill).sum());
        s.put("consumeJoule", ts.stream().mapToLong(t -> t.consumeJoule).sum());
        s.put("consumeJouleUphill", ts.stream().mapToLong(t -> t.consumeJouleUphill).sum());
        s.put("maxSpeed", ts.stream().mapToDouble(t -> t.maxSpeed).max().orElse(0));
        return s;
    }

    /**
     * Riders of the current day, week or month by distance (JsonTrip.TripRanking fields), filtered
     * by area (city or province code of their area; country = all) and sex.
     */
    List<Map<String, Object>> ranking(String dateKind, String rangeKind, String rangeCode, String sex) {
        LocalDate start = periodStart(dateKind, LocalDate.now());
        LocalDate end = periodEnd(dateKind, start);
        String wantSex = sexOf(sex);
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : users) {
            String code = "province".equals(rangeKind) ? u.areaCodeP : "city".equals(rangeKind) ? u.areaCodeC : null;
            if (code != null && !rangeCode.isEmpty() && !rangeCode.equals(code)) continue;
            if (!wantSex.isEmpty() && !wantSex.equals(sexOf(u.sex))) continue;
            List<Trip> ts = finishedTrips(u.userId).stream()
                    .filter(t -> !dateOf(t).isBefore(start) && !dateOf(t).isAfter(end)).collect(Collectors.toList());
            if (ts.isEmpty()) continue;
            Map<String, Object> r = totals(ts);
            r.keySet().retainAll(List.of("tripDist", "tripTime", "consumeJoule"));
            r.put("userId", u.userId);
            r.put("userFaceFileName", u.face);
            r.put("nickname", u.nickname);
            r.put("sex", u.sex);
            list.add(r);
        }
        list.sort(Comparator.comparingLong((Map<String, Object> r) -> (Long) r.get("tripDist")).reversed());
        for (int i = 0; i < list.size(); i++) list.get(i).put("ranking", i + 1);
        return list;
    }

    /**
     * "m" or "f" for the ways the app writes a sex (男/man/1 and 女/girl/0; the ranking screen's
     * filter buttons send its hidden strings ztemp81 and ztemp82), "" for any other.
     */
    static String sexOf(String sex) {
        if (sex == null) return "";
        switch (sex.trim()) {
            case "男": case "man": case "1": case "ztemp81": return "m";
            case "女": case "girl": case "0": case "ztemp82": return "f";
            default: return "";
        }
    }
}
