/*
 * Not part of any AMap SDK: the data set that the AMap stand-ins in stubs/java answer from (the
 * location client, PoiSearch, BusLineSearch, GeocodeSearch and RouteSearch). It is read once, at
 * first use, from the JSON file named by the system property "amap.data", by default
 * stubs/data/amap-city.json relative to the working directory (the project root).
 */
package com.amap.api.stubdata;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CityData {

    public static final String PATH_PROPERTY = "amap.data";
    public static final String DEFAULT_PATH = "stubs/data/amap-city.json";

    /** Result code the services stand-ins give when the data set cannot be read. */
    public static final int CODE_NO_DATA = 1900;

    public static final class Stop {
        public final String id;
        public final String name;
        public final double lat;
        public final double lng;

        Stop(String id, String name, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** One direction of a bus line; a line served both ways gives two of these. */
    public static final class Line {
        public final String id;
        /** The line's own name, e.g. "1路". */
        public final String baseName;
        /** The name with the direction, e.g. "1路(火车站--杏花村)". */
        public final String name;
        public final List<Stop> stops;

        Line(String id, String baseName, List<Stop> stops) {
            this.id = id;
            this.baseName = baseName;
            this.stops = Collections.unmodifiableList(stops);
            this.name = baseName + "(" + stops.get(0).name + "--" + stops.get(stops.size() - 1).name + ")";
        }
    }

    public static final class Poi {
        public final String id;
        public final String name;
        public final String type;
        public final String address;
        public final double lat;
        public final double lng;

        Poi(String id, String name, String type, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final class Place {
        public final String name;
        public final String district;
        public final String address;
        public final double lat;
        public final double lng;

        Place(String name, String district, String address, double lat, double lng) {
            this.name = name;
            this.district = district;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public final String city;
    public final String cityCode;
    public final String adCode;
    public final double defaultLat;
    public final double defaultLng;
    /** Metres per second. */
    public final double busSpeed;
    /** Metres per second. */
    public final double walkSpeed;
    /** Seconds a bus spends at each stop it passes. */
    public final double stopSeconds;
    /** How far, in metres, a rider walks to or from a stop. */
    public final double walkRadius;
    public final List<Stop> stops;
    public final List<Line> lines;
    /** The data set's POIs, then every stop as a POI of type stopType. */
    public final List<Poi> pois;
    public final List<Place> places;
    /** Type name to the other words that ask for it, e.g. 公交车站 to 公交站点. */
    public final Map<String, List<String>> typeAliases;

    private static CityData sData;

    /**
     * The data set, read on the first call. Throws IOException when the file is missing or
     * malformed; the next call tries again.
     */
    public static synchronized CityData get() throws IOException {
        if (sData == null) {
            String path = System.getProperty(PATH_PROPERTY, DEFAULT_PATH);
            sData = read(new File(path));
        }
        return sData;
    }

    private static CityData read(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
        try {
            JsonElement root = JsonParser.parseReader(reader);
            return new CityData(root.getAsJsonObject());
        } catch (RuntimeException e) {
            throw new IOException("bad AMap data set " + file + ": " + e, e);
        } finally {
            reader.close();
        }
    }

    private CityData(JsonObject o) {
        city = string(o, "city");
        cityCode = string(o, "citycode");
        adCode = string(o, "adcode");
        JsonObject pos = o.getAsJsonObject("defaultPosition");
        defaultLat = pos.get("lat").getAsDouble();
        defaultLng = pos.get("lng").getAsDouble();
        busSpeed = number(o, "busSpeedKmh", 20) / 3.6;
        walkSpeed = number(o, "walkSpeedMps", 1.2);
        stopSeconds = number(o, "stopSeconds", 30);
        walkRadius = number(o, "walkRadius", 1000);

        List<Stop> stopList = new ArrayList<>();
        Map<String, Stop> byId = new HashMap<>();
        for (JsonElement e : array(o, "stops")) {
            JsonObject s = e.getAsJsonObject();
            Stop stop = new Stop(string(s, "id"), string(s, "name"),
                    s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
            stopList.add(stop);
            byId.put(stop.id, stop);
        }
        stops = Collections.unmodifiableList(stopList);

        List<Line> lineList = new ArrayList<>();
        for (JsonElement e : array(o, "lines")) {
            JsonObject l = e.getAsJsonObject();
            List<Stop> lineStops = new ArrayList<>();
            for (JsonElement id : array(l, "stops")) {
                Stop stop = byId.get(id.getAsString());
                if (stop == null) {
                    throw new IllegalArgumentException("line " + string(l, "name")
                            + " names unknown stop " + id.getAsString());
                }
                lineStops.add(stop);
            }
            if (lineStops.size() < 2) {
                continue;
            }
            String id = string(l, "id");
            lineList.add(new Line(id + "-1", string(l, "name"), lineStops));
            if (l.has("bothWays") && l.get("bothWays").getAsBoolean()) {
                List<Stop> back = new ArrayList<>(lineStops);
                Collections.reverse(back);
                lineList.add(new Line(id + "-2", string(l, "name"), back));
            }
        }
        lines = Collections.unmodifiableList(lineList);

        List<Poi> poiList = new ArrayList<>();
        for (JsonElement e : array(o, "pois")) {
            JsonObject p = e.getAsJsonObject();
            poiList.add(new Poi(string(p, "id"), string(p, "name"), string(p, "type"),
                    string(p, "address"), p.get("lat").getAsDouble(), p.get("lng").getAsDouble()));
        }
        String stopType = string(o, "stopType");
        for (Stop s : stops) {
            poiList.add(new Poi(s.id, s.name, stopType, linesAt(s, lineList), s.lat, s.lng));
        }
        pois = Collections.unmodifiableList(poiList);

        List<Place> placeList = new ArrayList<>();
        for (JsonElement e : array(o, "places")) {
            JsonObject p = e.getAsJsonObject();
            placeList.add(new Place(string(p, "name"), string(p, "district"), string(p, "address"),
                    p.get("lat").getAsDouble(), p.get("lng").getAsDouble()));
        }
        places = Collections.unmodifiableList(placeList);

        Map<String, List<String>> aliases = new LinkedHashMap<>();
        if (o.has("typeAliases")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("typeAliases").entrySet()) {
                List<String> words = new ArrayList<>();
                for (JsonElement w : e.getValue().getAsJsonArray()) {
                    words.add(w.getAsString());
                }
                aliases.put(e.getKey(), Collections.unmodifiableList(words));
            }
        }
        typeAliases = Collections.unmodifiableMap(aliases);
    }

    /** The names of the lines stopping at a stop, e.g. "1路;2路", as a stop POI's address. */
    private static String linesAt(Stop stop, List<Line> lineList) {
        StringBuilder sb = new StringBuilder();
        for (Line l : lineList) {
            if (l.stops.contains(stop) && sb.indexOf(l.baseName + ";") < 0) {
                sb.append(l.baseName).append(';');
            }
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * True when a query's city names this data set's city: empty, the same name with or without
     * its 市 or 县, the city code or the area code.
     */
    public boolean isCity(String queryCity) {
        if (queryCity == null || queryCity.trim().length() == 0) {
            return true;
        }
        String q = shortCity(queryCity.trim());
        return q.equals(shortCity(city)) || queryCity.trim().equals(cityCode)
                || queryCity.trim().equals(adCode);
    }

    private static String shortCity(String name) {
        if (name.length() > 1 && (name.endsWith("市") || name.endsWith("县"))) {
            return name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * True when a word asks for a POI type string like "交通设施服务;公交车站;公交车站相关": the
     * type contains the word, or the word is an alias of a type name the type contains.
     */
    public boolean typeMatches(String type, String word) {
        if (type == null || word == null) {
            return false;
        }
        if (type.contains(word)) {
            return true;
        }
        for (Map.Entry<String, List<String>> e : typeAliases.entrySet()) {
            if (type.contains(e.getKey()) && e.getValue().contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** The named place nearest to a point, or null when there is none. */
    public Place nearestPlace(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double number(JsonObject o, String key, double fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsDouble();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }
}
