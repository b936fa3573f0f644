/*
 * Stand-in for the configuration the app's server sends: the reply 0x020005 to the configuration
 * sync 0x010005 (ResourceManifestRequest). Each part is computed from what the stand-in holds (its
 * places, its streets' speed limits, and a few route types, warning types, place categories and
 * parking operators of its own), read back by the app's own class of the part, and sent only when
 * the hash the client sends for it differs from the part's own hash.
 */
package standin.server;

import com.welrira.audio.voices.phrasing.BasicVoicePrompts;
import com.welrira.audio.voices.phrasing.ExtendedVoicePrompts;
import com.welrira.audio.voices.phrasing.SimpleVoicePrompts;
import com.welrira.audio.voices.phrasing.VoiceDirectionsBasic;
import com.welrira.audio.voices.phrasing.VoiceDirectionsCompact;
import com.welrira.audio.voices.phrasing.VoiceDirectionsExit;
import com.welrira.datamodel.maps.compact.FsDictionary;
import com.welrira.datamodel.maps.compact.LimitList;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.model.storage.RecordSet;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.PaymentsAndOperators;
import com.welrira.net.protocol.objects.PoiCategoryFilter;
import com.welrira.net.protocol.objects.PoiDescriptors;
import com.welrira.net.protocol.objects.RouteTypes;
import com.welrira.net.protocol.objects.SoundFileList;
import com.welrira.net.protocol.objects.TwitterTrafficCities;
import com.welrira.net.protocol.objects.WarningTypeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import morfologik.fsa.CFSA2Serializer;
import morfologik.fsa.FSABuilder;

final class Configuration {
    private Configuration() {
    }

    /**
     * The reply's records: its root record under the given name, then each part whose hash
     * differs from the one the request carries for it ("routes.hash" for "routes", ...); the
     * sounds are the phrases of the voice the request names.
     */
    static RecordSet records(String replyName, PropertyBag request) {
        Map<String, PropertyBagProvider> parts = new LinkedHashMap<String, PropertyBagProvider>();
        parts.put("routes", new RouteTypes(routeTypes()));
        parts.put("warnings", new WarningTypeList(warningTypes()));
        parts.put("speed.lmt", new LimitList(speedLimits()));
        parts.put("plc.cat", new PoiCategoryFilter(placeCategories()));
        parts.put("poi.descriptors", new PoiDescriptors(poiDescriptors()));
        parts.put("twtr.cities", new TwitterTrafficCities(trafficCities()));
        parts.put("park.pay", new PaymentsAndOperators(parkingPayment()));
        parts.put("dictionary", new FsDictionary(cityHints()));
        RecordSet records = new RecordSet(replyName, new PropertyBag());
        for (Map.Entry<String, PropertyBagProvider> part : parts.entrySet()) {
            add(records, part.getKey(), part.getValue(), request.getBag(part.getKey() + ".hash"));
        }
        PropertyBag sounds = request.getBag("sounds");
        if (sounds != null && sounds.getString("resource.code.name") != null) {
            add(records, "sounds", new SoundFileList(soundFiles()), sounds.getBag("hash"));
        }
        return records;
    }

    /** The part with its hash, as the app keeps it, unless the client holds that hash. */
    private static void add(RecordSet records, String name, PropertyBagProvider part, PropertyBag held) {
        ContentHash hash = ContentHash.fromObjects(part);
        if (held == null || !hash.equals(new ContentHash(held))) {
            PropertyBag holder = new PropertyBag();
            holder.putBag("obj", part);
            holder.putBag("hash", hash);
            records.add(name, holder);
        }
    }

    /** One route type: the fastest by car (kind 1), up to 10 points a route. */
    private static PropertyBag routeTypes() {
        PropertyBag fastest = new PropertyBag();
        fastest.putString("name", "Fastest");
        fastest.putInt("identifier", 1);
        fastest.putInt("kind", 1);
        fastest.putInt("waypoint.limit", 10);
        PropertyBag types = new PropertyBag();
        types.putObject("route.types", new PropertyBag[]{fastest});
        return types;
    }

    /**
     * The warning types: a speed camera (reported as itself, announced with the phrase "radar"),
     * a voice note and a section control that cannot be reported.
     */
    private static PropertyBag warningTypes() {
        PropertyBag list = new PropertyBag();
        list.putObject("warning.types", new PropertyBag[]{
                warningType(1, "Speed camera", 1, "radar"),
                warningType(26, "Voice note", 26, null),
                warningType(3, "Section control", null, "ssc_in")});
        return list;
    }

    private static PropertyBag warningType(int id, String name, Integer reportAs, String voice) {
        PropertyBag type = new PropertyBag();
        type.putInt("type.id", id);
        type.putString("name", name);
        if (reportAs != null) {
            type.putInt("report.as", reportAs);
        }
        type.putString("voice.id", voice);
        return type;
    }

    /**
     * The limit signs of the streets' limits (StandInServer.ROADS) and the routes': a sign's id is
     * the limit in tens of km/h, as the tiles and routes give it, and its icon the limit.
     */
    private static PropertyBag speedLimits() {
        Set<Integer> limits = new TreeSet<Integer>(Arrays.asList(StandInServer.TOWN_LIMIT, StandInServer.ROAD_LIMIT));
        for (Object[] road : StandInServer.ROADS) {
            limits.add((Integer) road[2]);
        }
        List<PropertyBag> signs = new ArrayList<PropertyBag>();
        for (int limit : limits) {
            PropertyBag sign = new PropertyBag();
            sign.putInt("identifier", limit / 10);
            sign.putFloat("limit", limit);
            sign.putInt("icon.id", limit);
            signs.add(sign);
        }
        PropertyBag list = new PropertyBag();
        list.putObject("limits", signs.toArray(new PropertyBag[signs.size()]));
        return list;
    }

    /** The place categories: Food (Restaurant, Cafe) and Car (Fuel, Parking), both in the map's filter. */
    private static PropertyBag placeCategories() {
        PropertyBag tree = new PropertyBag();
        tree.putObject("names", new String[]{"Food", "Restaurant", "Cafe", "Car", "Fuel", "Parking"});
        tree.putObject("ids", new int[]{100, 101, 102, 200, 201, 202});
        tree.putObject("parents", new int[]{-1, 100, 100, -1, 200, 200});
        PropertyBag categories = new PropertyBag();
        categories.putBag("categories", tree);
        categories.putObject("filter", new int[]{100, 200});
        return categories;
    }

    /** No parking categories; cafes (102) may not be added or reported. */
    private static PropertyBag poiDescriptors() {
        PropertyBag descriptors = new PropertyBag();
        descriptors.putObject("parking.categories", new PropertyBag[0]);
        descriptors.putObject("parking.types", new PropertyBag[0]);
        descriptors.putObject("parking.security.levels", new PropertyBag[0]);
        descriptors.putObject("unavailable.categories", new int[]{102});
        return descriptors;
    }

    /** Traffic news for each place held; a city's id is its place in StandInServer.PLACES, from 1. */
    private static PropertyBag trafficCities() {
        PropertyBag[] cities = new PropertyBag[StandInServer.PLACES.length];
        for (int i = 0; i < cities.length; ++i) {
            cities[i] = new PropertyBag();
            cities[i].putLong("city.id", i + 1);
            cities[i].putString("city.name", (String) StandInServer.PLACES[i][0]);
        }
        PropertyBag list = new PropertyBag();
        list.putObject("twitter.traffic.cities.list", cities);
        return list;
    }

    /** One parking operator with its app, and the payment (id 1) made in that app. */
    private static PropertyBag parkingPayment() {
        PropertyBag operator = new PropertyBag();
        operator.putShort("op.id", (short) 1);
        operator.putString("name", "City Parking");
        operator.putString("market.url", "market://details?id=org.example.cityparking");
        PropertyBag payment = new PropertyBag();
        payment.putShort("id", (short) 1);
        payment.putShort("op.id", (short) 1);
        payment.putString("url", "cityparking://pay");
        payment.putString("action", "org.example.cityparking.PAY");
        PropertyBag operators = new PropertyBag();
        operators.putObject("operators", new PropertyBag[]{operator});
        PropertyBag payments = new PropertyBag();
        payments.putObject("payments", new PropertyBag[]{payment});
        PropertyBag parking = new PropertyBag();
        parking.putBag("payments", payments);
        parking.putBag("operators", operators);
        return parking;
    }

    /**
     * The city hints: the places' names in lower case, each after its rank digit (one rank for
     * all, the stand-in knowing no sizes), as a CFSA2 automaton; the names are the search
     * field's examples.
     */
    private static PropertyBag cityHints() {
        String[] names = new String[StandInServer.PLACES.length];
        List<byte[]> entries = new ArrayList<byte[]>();
        for (int i = 0; i < names.length; ++i) {
            names[i] = (String) StandInServer.PLACES[i][0];
            entries.add(("5" + names[i].toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
        }
        Collections.sort(entries, FSABuilder.LEXICAL_ORDERING);
        PropertyBag dictionary = new PropertyBag();
        dictionary.putObject("examples", names);
        try {
            dictionary.putObject("hints", new CFSA2Serializer().serialize(FSABuilder.build(entries), new ByteArrayOutputStream()).toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return dictionary;
    }

    /** A sound file for every phrase the app's voices say, named as the app looks them up. */
    static PropertyBag soundFiles() {
        Set<String> phrases = new LinkedHashSet<String>();
        for (String[] words : new String[][]{ExtendedVoicePrompts.words, BasicVoicePrompts.words, SimpleVoicePrompts.words,
                VoiceDirectionsBasic.words, VoiceDirectionsCompact.words, VoiceDirectionsExit.words}) {
            phrases.addAll(Arrays.asList(words));
        }
        List<PropertyBag> files = new ArrayList<PropertyBag>();
        for (String phrase : phrases) {
            files.add(Voices.file(phrase));
        }
        PropertyBag list = new PropertyBag();
        list.putObject("sound.files", files.toArray(new PropertyBag[files.size()]));
        return list;
    }

    /**
     * A quarter of a second of silence: ten MPEG-1 Layer III frames (mono, 32 kbit/s, 44.1 kHz,
     * 104 bytes each) whose side information holds no audio data. The first frame carries the
     * phrase as ancillary data, which players skip.
     */
    static byte[] silence(String phrase) {
        byte[] sound = new byte[10 * 104];
        for (int frame = 0; frame < sound.length; frame += 104) {
            sound[frame] = (byte) 0xFF;
            sound[frame + 1] = (byte) 0xFB;
            sound[frame + 2] = 0x10;
            sound[frame + 3] = (byte) 0xC0;
        }
        byte[] name = phrase.getBytes(StandardCharsets.US_ASCII);
        // After the 4-byte header and the 17 bytes of mono side information.
        System.arraycopy(name, 0, sound, 21, name.length);
        return sound;
    }
}
