/*
 * Stand-in for the network TV tuner ("the VBox device") that the app controls over HTTP: the data
 * it holds. Channels, programmes, records and series of DeviceStandIn, plus the reader of its data
 * files in stubs/device/resources/vboxstandin.
 */
package com.vboxstandin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class StandInData {

    private StandInData() {}

    /** One received service. The titles are the programmes it shows, repeated back to back. */
    static final class Channel {
        final String id;
        final String name;
        final String type;
        final String triplet;
        final String encryption;
        final String lcn;
        final int freqIndex;
        final List<String[]> titles = new ArrayList<>();

        Channel(String id, String name, String type, String triplet, String encryption, String lcn, int freqIndex) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.triplet = triplet;
            this.encryption = encryption;
            this.lcn = lcn;
            this.freqIndex = freqIndex;
        }

        boolean isEncrypted() {
            return "Encrypted".equals(encryption);
        }

        int sid() {
            String[] parts = triplet.split("\\.");
            return Integer.parseInt(parts[parts.length - 1]);
        }
    }

    /** Times are epoch milliseconds. */
    static final class Programme {
        final Channel channel;
        final String title;
        final String category;
        final long start;
        final long stop;

        Programme(Channel channel, String title, String category, long start, long stop) {
            this.channel = channel;
            this.title = title;
            this.category = category;
            this.start = start;
            this.stop = stop;
        }
    }

    /** A recording, one-off or an episode of a series (seriesId > 0). */
    static final class Rec {
        final int id;
        final Channel channel;
        final String title;
        final String desc;
        long start;
        long stop;
        final int seriesId;
        String state = "scheduled";
        String error;
        String localTarget;
        long fileSize;

        Rec(int id, Channel channel, String title, String desc, long start, long stop, int seriesId) {
            this.id = id;
            this.channel = channel;
            this.title = title;
            this.desc = desc;
            this.start = start;
            this.stop = stop;
            this.seriesId = seriesId;
        }
    }

    /**
     * A series: by CRID (every programme of that title on the channel) or periodic (fromTime to
     * toTime, HHmm, on the given week days 1 = Sunday .. 7 = Saturday).
     */
    static final class Series {
        final int id;
        final Channel channel;
        final String title;
        final String crid;
        final String fromTime;
        final String toTime;
        final Set<Integer> days = new LinkedHashSet<>();
        /** Episode start times already made (also those cancelled since), so none comes back. */
        final Set<Long> made = new LinkedHashSet<>();

        Series(int id, Channel channel, String title, String crid, String fromTime, String toTime) {
            this.id = id;
            this.channel = channel;
            this.title = title;
            this.crid = crid;
            this.fromTime = fromTime;
            this.toTime = toTime;
        }
    }

    /** A country of GetCountryList, with what GetCountryInfo and the geolocation tell of it. */
    static final class Country {
        final String name;
        final String iso;
        final String language;
        final String terrestrialType;
        final List<String> timeZones = new ArrayList<>();
        final List<String> providers = new ArrayList<>();

        Country(String name, String iso, String language, String terrestrialType) {
            this.name = name;
            this.iso = iso;
            this.language = language;
            this.terrestrialType = terrestrialType;
        }
    }

    static List<Channel> readChannels() {
        List<Channel> channels = new ArrayList<>();
        for (String[] f : readLines("channels.txt")) {
            Channel channel = new Channel(f[0], f[1], f[2], f[3], f[4], f[5], Integer.parseInt(f[6]));
            for (String entry : f[7].split(";")) {
                channel.titles.add(entry.split(":"));
            }
            channels.add(channel);
        }
        return channels;
    }

    static List<Country> readCountries() {
        List<Country> countries = new ArrayList<>();
        for (String[] f : readLines("countries.txt")) {
            Country country = new Country(f[0], f[1], f[2], f[3]);
            for (String zone : f[4].split(",")) country.timeZones.add(zone);
            if (f.length > 5) {
                for (String provider : f[5].split(",")) {
                    if (!provider.isEmpty()) country.providers.add(provider);
                }
            }
            countries.add(country);
        }
        return countries;
    }

    private static List<String[]> readLines(String file) {
        List<String[]> lines = new ArrayList<>();
        try (InputStream in = StandInData.class.getResourceAsStream("/vboxstandin/" + file)) {
            if (in == null) throw new IllegalStateException("missing data file " + file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                lines.add(line.split("\\|", -1));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return lines;
    }
}
