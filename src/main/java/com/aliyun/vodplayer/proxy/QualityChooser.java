package com.aliyun.vodplayer.proxy;

import com.alivc.player.TBMPlayer;
import com.aliyun.clientinforeport.AlivcEventPublicParam.Definition;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfoList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从播放流列表中选出要播放的清晰度，并记住所选的流。
 */
public class QualityChooser {

    /** Where the list came from; both services list their streams the same way. */
    public enum SourceType {Vod, Mts}

    /** EncryptionNormal: one stream per quality and format, the encrypted one where there is one. */
    public enum DefinitionType {EncryptionNormal}

    /** Qualities from low to high ("OD" is the original), in the order of Definition. */
    private static final List<String> ORDER = Arrays.asList("FD", "LD", "SD", "HD", "2K", "4K", "OD");

    private final PlayInfoList playInfoList;
    private final String clientRand;
    private PlayInfo chosen;

    public QualityChooser(PlayInfoList playInfoList, String clientRand) {
        this(playInfoList, clientRand, SourceType.Vod);
    }

    public QualityChooser(PlayInfoList playInfoList, String clientRand, SourceType sourceType) {
        this.playInfoList = playInfoList;
        this.clientRand = clientRand;
    }

    public static String qualityName(PlayInfo info) {
        String quality = info.getQuality();
        // A stream without a quality counts as the original, "OD".
        return quality == null || quality.isEmpty() ? "OD" : quality;
    }

    public static Definition toDefinition(String quality) {
        int index = ORDER.indexOf(quality);
        // An index in ORDER is also an index into Definition, so the two must stay aligned.
        // Example: "HD" is 3, giving Definition.values()[3]; a quality not in ORDER maps to
        // custom.
        return index < 0 ? Definition.custom : Definition.values()[index];
    }

    /**
     * The stream of exactly this quality; when there is none and the quality is not forced, the
     * nearest quality the list has (the first stream for an unknown quality); else null.
     */
    public PlayInfo selectPlayInfo(String quality, boolean force) {
        PlayInfo info = find(quality, force);
        if (info != null) {
            // A failed choice keeps the earlier stream, so getQuality and getSecurityInfo still
            // describe that one.
            chosen = info;
        }
        return info;
    }

    private PlayInfo find(String quality, boolean force) {
        // Searches all streams unfiltered. An exact match is the first stream in list order,
        // encrypted or not.
        List<PlayInfo> infos = getPlayInfoList(null);
        for (PlayInfo info : infos) {
            if (qualityName(info).equals(quality)) {
                return info;
            }
        }
        // A forced quality that is missing, or an empty list, gives null.
        if (force || infos.isEmpty()) {
            return null;
        }
        int wanted = ORDER.indexOf(quality);
        if (wanted < 0) {
            // A wanted quality not in ORDER falls back to the first stream.
            return infos.get(0);
        }
        PlayInfo nearest = null;
        int distance = Integer.MAX_VALUE;
        for (PlayInfo info : infos) {
            // A stream quality outside ORDER has index -1, so its distance is wanted + 1. Example:
            // for SD (2), LD (1) and HD (3) are both 1 away; the strict < keeps whichever comes
            // first.
            int d = Math.abs(ORDER.indexOf(qualityName(info)) - wanted);
            if (d < distance) {
                nearest = info;
                distance = d;
            }
        }
        return nearest;
    }

    public String getQuality() {
        return chosen != null ? qualityName(chosen) : null;
    }

    /**
     * Unlike selectPlayInfo, this leaves the chosen stream unchanged. It returns 0 when no stream
     * is found.
     */
    public double getBitrate(String quality, boolean force) {
        PlayInfo info = find(quality, force);
        return info != null ? info.getBitrate() : 0;
    }

    public String getClientRand() {
        return clientRand;
    }

    /**
     * The key of the chosen stream when it is encrypted, else null.
     */
    public String getSecurityInfo() {
        // Null when nothing has been chosen yet or the chosen stream is not encrypted.
        return chosen != null && chosen.isEncrypted()
                ? TBMPlayer.getKey(clientRand, chosen.getRand(), chosen.getPlaintext()) : null;
    }

    /**
     * All streams for null, else filtered by the type.
     */
    public List<PlayInfo> getPlayInfoList(DefinitionType type) {
        // A null list, or a list with null streams, reads as empty.
        List<PlayInfo> infos = playInfoList != null && playInfoList.getPlayInfos() != null
                ? playInfoList.getPlayInfos() : Collections.<PlayInfo>emptyList();
        if (type == null) {
            return infos;
        }
        Map<String, PlayInfo> kept = new LinkedHashMap<>();
        for (PlayInfo info : infos) {
            // Keyed by quality and format, e.g. "HD/mp4"; the format is compared case-sensitively
            // here.
            String key = qualityName(info) + "/" + info.getFormat();
            PlayInfo old = kept.get(key);
            // The first stream for a key stays unless it is plain and a later one is encrypted.
            // The order is that of each key's first appearance.
            if (old == null || (!old.isEncrypted() && info.isEncrypted())) {
                kept.put(key, info);
            }
        }
        return new ArrayList<>(kept.values());
    }
}
