/*
 * Picks the first chat room link addresses to try. chooseLinks parses the configured private links
 * first; if any are valid, it shuffles them and returns them with no region. Otherwise it resolves
 * a region from the persisted value, then the app service region, then the time zone. It then
 * decodes the built-in tables for that region and parses and shuffles the results. If nothing
 * valid remains, it logs an error and returns an empty selection with the combined invalid count.
 * LinkSelection copies its LinkAddress list when built and on every getLinks call, so callers
 * never hold its stored list.
 */
package com.netease.nimlib.chatroom;

import android.text.TextUtils;

import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.config.PrivateServerConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.sdk.NIMAppServiceRegion;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.util.StringUtil;
import com.netease.nimlib.util.TimeZoneUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Selects initial default link sources for chat room entry: private SDK config links first,
 * then SDK-built-in links for the resolved region.
 */
public final class DefaultLinkSelector {

    /**
     * Shared generator used by the public entry points to shuffle candidate order, so repeated
     * selections do not always start with the same link.
     */
    private static final Random random = new Random();

    /**
     * Default provider; it decodes the built-in tables again on every call, since nothing here
     * caches the decoded strings.
     */
    private static final LinkProvider builtInProvider = new LinkProvider() {
        @Override
        public List<String> getLinks(String region) {
            return BuiltInLinkTables.decodeLinks(region);
        }
    };

    /**
     * Selects candidate CRS links with the default process SDKOptions and built-in provider.
     */
    public static LinkSelection selectLinks(String appKey) {
        // The appKey is passed on as the persistedRegion value that resolveRegion later hands to
        // ChatRoomLbsStateManager.loadRegion.
        return selectLinks(SelectionInput.fromSdkOptions(appKey));
    }

    /**
     * Selects candidate CRS links with the default process random generator and built-in provider.
     */
    public static LinkSelection selectLinks(SelectionInput input) {
        // The public overload supplies the process-wide random and provider, while chooseLinks
        // takes them as parameters so in-package callers can pass fixed ones.
        return chooseLinks(input, PrivateServerConfig.getChatRoomLinks(), random, builtInProvider);
    }

    /**
     * Applies the source priority and region priority used by CRS initial link selection.
     *
     * <p>Private SDK config links are regionless and win before built-in links are considered.</p>
     */
    static LinkSelection chooseLinks(SelectionInput input,
                                     List<String> privateLinks,
                                     Random random,
                                     LinkProvider provider) {
        // A null privateLinks list yields an empty partition with zero invalid entries, so control
        // falls through to the built-in links.
        LinkPartition privatePartition = partitionLinks(privateLinks);
        if (!privatePartition.links.isEmpty()) {
            // Shuffles in place; the partition list is a fresh ArrayList built by partitionLinks,
            // so the caller's string list is left untouched.
            Collections.shuffle(privatePartition.links, random);
            return LinkSelection.create(LinkOrigin.PRIVATE_CONFIG,
                    null,
                    RegionSource.NONE,
                    privatePartition.links,
                    privatePartition.invalidCount,
                    "selected private default links, candidateCount=" + privatePartition.links.size());
        }

        // The region is only resolved when no private link is valid, which is why a private result
        // always reports RegionSource.NONE.
        RegionResult region = resolveRegion(input);
        LinkPartition builtInPartition = partitionLinks(provider.getLinks(region.region));
        if (builtInPartition.links.isEmpty()) {
            String reason = "no available default link, privateInvalidCount=" + privatePartition.invalidCount
                    + ", builtInInvalidCount=" + builtInPartition.invalidCount
                    + ", region=" + region.region
                    + ", regionSource=" + region.source;
            NimLog.e("ChatRoomDefaultLinkSelector", reason);
            // Failure result with origin NONE and no links; the invalid count sums both sources,
            // for example 2 bad private plus 1 bad built-in gives 3.
            return LinkSelection.create(region.region, region.source,
                    privatePartition.invalidCount + builtInPartition.invalidCount, reason);
        }
        Collections.shuffle(builtInPartition.links, random);
        // Even when built-in links win, invalidCount still includes the rejected private entries.
        return LinkSelection.create(LinkOrigin.SDK_BUILT_IN,
                region.region,
                region.source,
                builtInPartition.links,
                privatePartition.invalidCount + builtInPartition.invalidCount,
                "selected SDK built-in default links, candidateCount=" + builtInPartition.links.size());
    }

    /**
     * Priority is persisted region, then app service region, then time zone. A persisted value
     * that fails isValidRegion falls through to the next step instead of ending selection.
     */
    private static RegionResult resolveRegion(SelectionInput input) {
        if (!TextUtils.isEmpty(input.persistedRegion)) {
            String region = validateRegion(ChatRoomLbsStateManager.loadRegion(input.persistedRegion));
            if (region != null) {
                return new RegionResult(region, RegionSource.PERSISTED_LBS);
            }
        }

        // A null app region is treated as DEFAULT; if toServerRegion returns null, the time zone
        // decides.
        NIMAppServiceRegion appRegion = input.appServiceRegion == null
                ? NIMAppServiceRegion.DEFAULT
                : input.appServiceRegion;
        String serverRegion = appRegion.toServerRegion();
        if (serverRegion != null) {
            return new RegionResult(serverRegion, RegionSource.APP_SERVICE_REGION);
        }

        // An unknown or domestic time zone id gives "CN", and any other listed id gives "SG". For
        // example, null or an id missing from getAvailableIDs both give "CN".
        String region = isUnknownTimeZone(input.timeZoneId) || TimeZoneUtil.isDomesticTimeZone(input.timeZoneId) ? "CN" : "SG";
        return new RegionResult(region, RegionSource.TIME_ZONE);
    }

    private static boolean isUnknownTimeZone(String timeZoneId) {
        // isEmpty catches null and "", and isBlank catches whitespace-only ids; the set lookup
        // rejects ids the runtime does not list.
        return TextUtils.isEmpty(timeZoneId) || StringUtil.isBlank(timeZoneId) || !validTimeZoneIds.contains(timeZoneId);
    }

    /**
     * Built once at class initialization from the runtime's available ids; it is only read inside
     * methods, so declaring it after them is harmless.
     */
    private static final Set<String> validTimeZoneIds = new HashSet<>(Arrays.asList(TimeZone.getAvailableIDs()));

    private static String validateRegion(String region) {
        return ChatRoomLbsResponse.isValidRegion(region) ? region : null;
    }

    /**
     * Each null or empty string and each string whose LinkAddress is not valid adds one to
     * invalidCount. Valid links keep their input order, and duplicates are not removed.
     */
    private static LinkPartition partitionLinks(List<String> links) {
        List<LinkAddress> validLinks = new ArrayList<>();
        int invalidCount = 0;
        if (links == null) {
            return new LinkPartition(validLinks, invalidCount);
        }
        for (String address : links) {
            if (TextUtils.isEmpty(address)) {
                invalidCount++;
                continue;
            }
            LinkAddress link = new LinkAddress(address);
            if (link.isValid()) {
                validLinks.add(link);
            } else {
                invalidCount++;
            }
        }
        return new LinkPartition(validLinks, invalidCount);
    }

    /**
     * Supplies candidate link strings for a region.
     */
    interface LinkProvider {
        /**
         * A null result or empty entries are tolerated, because partitionLinks turns them into an
         * empty list or invalid counts.
         */
        List<String> getLinks(String region);
    }

    /**
     * Records which step of resolveRegion produced the region; NONE is used when private config
     * links were chosen.
     */
    public enum RegionSource {
        NONE,
        PERSISTED_LBS,
        APP_SERVICE_REGION,
        TIME_ZONE
    }

    /**
     * NONE marks a selection with no valid candidate, where hasLinks is false.
     */
    public enum LinkOrigin {
        NONE,
        PRIVATE_CONFIG,
        SDK_BUILT_IN
    }

    /**
     * Decodes built-in link tables by xor with a key byte derived from the region seed,
     * the table index and the character index.
     */
    static final class ByteKeyDecoder {
        /**
         * Each int is xored with a key byte derived from seed, tableIndex and position, cast to a
         * byte keeping only its low 8 bits, and the bytes are read as UTF-8. Changing the seed,
         * index or any keyByte constant changes every decoded string, so the tables and the key
         * derivation must change together.
         */
        static String decode(String seed, int tableIndex, int[] encoded) {
            byte[] bytes = new byte[encoded.length];
            for (int i = 0; i < encoded.length; i++) {
                bytes[i] = (byte) (encoded[i] ^ keyByte(seed, tableIndex, i));
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /**
         * Mixes the seed hash with the table and character indexes through xors, unsigned shifts
         * and a multiply, then keeps the low 8 bits. Java int overflow wraps predictably, so the
         * result is deterministic.
         */
        private static int keyByte(String seed, int tableIndex, int charIndex) {
            int value = hashKey(seed);
            value ^= (tableIndex + 1) * 0x45d9f3b;
            value ^= (charIndex + 17) * 0x119de1f3;
            value ^= 0x6d2b79f5;
            value ^= (value >>> 16);
            value *= 0x45d9f3b;
            value ^= (value >>> 15);
            return value & 0xff;
        }

        /**
         * Per UTF-16 char, xors the char into the hash and multiplies it, wrapping on overflow; an
         * empty seed returns the starting value unchanged.
         */
        private static int hashKey(String seed) {
            int hash = 0x811c9dc5;
            for (int i = 0; i < seed.length(); i++) {
                hash ^= seed.charAt(i);
                hash *= 0x01000193;
            }
            return hash;
        }
    }

    /**
     * Stores only encoded table data; readable ChatRoom links only exist after runtime decoding.
     */
    static final class BuiltInLinkTables {
        private static final int[][] cnTables = new int[][]{
                 new int[]{0xa9,0x8b,0x6d,0xc1,0xd1,0xc1,0x62,0xf6,0x72,0xf2,0xb0,0xac,0x93,0x53,0x75,0x35,
                0x8b,0x3f,0xcd,0x22,0x4b,0xb5,0x9c,0x5e,0xc5,0xc2,0x45,0x72,0xfe,0x63},
                 new int[]{0xf9,45,78,246,25,14,97,160,254,36,107,199,205,50,61,242,218,223,199,255,148,2,207,111,231,250,117,109,9,205},
                 new int[]{157,209,0x40,24,180,43,233,171,192,222,78,36,78,51,186,66,222,187,108,147,188,145,29,63,145,138,143,1,59,55},
                 new int[]{23,196,9,250,76,10,30,114,12,178,155,149,184,162,171,0,29,217,147,52,176,178,156,180,245,186,221,214,166,175},
                 new int[]{252,181,0xd7,39,45,103,147,183,116,111,129,105,170,104,157,31,42,134,173,64,33,63,27,57,0xd0,146,0xa8,162,197,150},
                 new int[]{172,18,209,198,46,232,104,26,56,94,50,98,220,181,156,83,100,137,228,6,70,87,13,92,173,110,227,103,28,71},
                 new int[]{48,0x78,35,96,147,0xcc,135,0x6d,0x83,0xf2,35,0x6f,177,17,100,0xc3,22,194,142,179,149,211,221,8,125,160,137,251,35,146},
                 new int[]{0xbd,0x5e,0xca,0xc9,0x68,0xd2,0x74,0xf9,185,0xb7,0x67,44,0x8e,8,0x8a,0xcd,207,212,54,0x77,0x48,0x74,35,83,0x98,54,0xfe,0x60,85,11}};

        private static final int[][] sgTables = new int[][]{
                 new int[]{102,0xe0,210,0xff,228,182,228,0xed,35,109,0xd9,105,60,0xfe,28,112,223,52,150,79,36,162,0xe9,59,
                148,135,88,178,0xf6,79},
                 new int[]{0x8a,2,207,0xb9,135,211,0xf6,0xf7,35,153,108,57,0xf1,0xf5,0x80,34,0xeb,16,208,49,0xf1,43,11,0xbf,0xee,0xbb,0x88,24,78,90},
                 new int[]{206,0x8a,0xf6,127,55,100,41,0xbe,0xf1,0x96,75,17,127,110,0xf1,0x61,59,0xfc,22,16,0xe9,0xfd,54,0xb0,101,202,70,151,0xf1,0xf4},
                 new int[]{96,0xbc,122,0xfd,0xc3,0x9b,63,0xb5,0xb1,0xc7,0x90,54,0x8e,81,18,0x8f,0xe1,66,0x84,33,101,115,0x86,18,0xcc,0x87,72,53,0xeb,0xe8}};

        /**
         * The region string is both the table selector and the decoding seed. Output order matches
         * table order, and each table is decoded with its own index.
         */
        static List<String> decodeLinks(String region) {
            int[][] tables = tableFor(region);
            List<String> links = new ArrayList<>(tables.length);
            for (int i = 0; i < tables.length; i++) {
                links.add(ByteKeyDecoder.decode(region, i, tables[i]));
            }
            return links;
        }

        private static int[][] tableFor(String region) {
            // The match is exact and case-sensitive; any other value, including null, selects
            // sgTables while still being used as the seed.
            return "CN".equals(region) ? cnTables : sgTables;
        }
    }

    /**
     * Pairs the resolved region string with the step that produced it.
     */
    private static final class RegionResult {
        private final String region;
        private final RegionSource source;

        private RegionResult(String region, RegionSource source) {
            this.region = region;
            this.source = source;
        }
    }

    /**
     * Valid parsed links plus a count of rejected entries; the list is mutable so chooseLinks can
     * shuffle it in place.
     */
    private static final class LinkPartition {
        private final List<LinkAddress> links;
        private final int invalidCount;

        private LinkPartition(List<LinkAddress> links, int invalidCount) {
            this.links = links;
            this.invalidCount = invalidCount;
        }
    }

    /**
     * Inputs to region resolution, captured as values so chooseLinks can run without reading SDK
     * options or the default time zone itself.
     */
    public static final class SelectionInput {
        private final String persistedRegion;
        private final NIMAppServiceRegion appServiceRegion;
        private final String timeZoneId;

        public SelectionInput(String persistedRegion,
                              NIMAppServiceRegion appServiceRegion,
                              String timeZoneId) {
            this.persistedRegion = persistedRegion;
            this.appServiceRegion = appServiceRegion;
            this.timeZoneId = timeZoneId;
        }

        /**
         * Null SDK options fall back to the DEFAULT region, and the time zone is the JVM default
         * read at call time.
         */
        public static SelectionInput fromSdkOptions(String persistedRegion) {
            SDKOptions options = SdkRuntime.getOptions();
            NIMAppServiceRegion appRegion = options == null
                    ? NIMAppServiceRegion.DEFAULT
                    : options.appServiceRegion;
            return new SelectionInput(persistedRegion, appRegion, TimeZone.getDefault().getID());
        }
    }

    public static final class LinkSelection {
        private final LinkOrigin origin;
        private final String region;
        private final RegionSource regionSource;
        private final List<LinkAddress> links;
        private final int invalidCount;
        private final String reason;

        private LinkSelection(LinkOrigin origin,
                              String region,
                              RegionSource regionSource,
                              List<LinkAddress> links,
                              int invalidCount,
                              String reason) {
            this.origin = origin;
            this.region = region;
            this.regionSource = regionSource;
            // Copies the list so later changes to the shuffled partition list cannot alter this
            // selection.
            this.links = copyLinks(links);
            this.invalidCount = invalidCount;
            this.reason = reason;
        }

        private static LinkSelection create(LinkOrigin origin,
                                            String region,
                                            RegionSource regionSource,
                                            List<LinkAddress> links,
                                            int invalidCount,
                                            String reason) {
            // Success factory used for both private and built-in results.
            return new LinkSelection(origin, region, regionSource, links, invalidCount, reason);
        }

        private static LinkSelection create(String region,
                                            RegionSource regionSource,
                                            int invalidCount,
                                            String reason) {
            // Failure factory: always origin NONE with an empty list, so hasLinks returns false.
            return new LinkSelection(LinkOrigin.NONE,
                    region,
                    regionSource,
                    Collections.<LinkAddress>emptyList(),
                    invalidCount,
                    reason);
        }

        public boolean hasLinks() {
            return !links.isEmpty();
        }

        public LinkOrigin getOrigin() {
            return origin;
        }

        public String getRegion() {
            return region;
        }

        public RegionSource getRegionSource() {
            return regionSource;
        }

        public List<LinkAddress> getLinks() {
            // Returns a new copy on each call, so callers may reorder or edit it without affecting
            // this selection.
            return copyLinks(links);
        }

        public int getInvalidCount() {
            return invalidCount;
        }

        public String getReason() {
            return reason;
        }

        private static List<LinkAddress> copyLinks(List<LinkAddress> src) {
            // Each LinkAddress is rebuilt through its copy constructor; src must be non-null,
            // which holds for both create paths.
            List<LinkAddress> dst = new ArrayList<>(src.size());
            for (LinkAddress link : src) {
                dst.add(new LinkAddress(link));
            }
            return dst;
        }
    }
}
