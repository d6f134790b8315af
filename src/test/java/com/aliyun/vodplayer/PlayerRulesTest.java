/*
 * Tests two rule holders directly, without a running player. The first is PlayerStateMachine's
 * table of which actions each state allows. The second is QualityChooser's choice of a PlayInfo by
 * quality name, including its fallback to a nearby quality and its filtering by definition type.
 * PlayInfo objects are built by parsing small JSON objects, the same path used for real replies.
 */
package com.aliyun.vodplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.aliyun.clientinforeport.AlivcEventPublicParam.Definition;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.aliyun.vodplayer.proxy.PlayerStateMachine;
import com.aliyun.vodplayer.proxy.PlayerStateMachine.StateAction;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfoList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * The digits follow StateAction.values() order, so the header line is right only while the
     * enum keeps that order. For example, Completed 1000101 allows Prepare, Stop and Release.
     */
    @Test
    public void eachStateAllowsItsActions() {
        // Columns: Prepare Start Pause Seek Stop ChangeQuality Release
        String[] table = {
                "Idle          1000001",
                "Prepared      0101111",
                "Started       0011111",
                "Paused        0101111",
                "Stopped       1000001",
                "Completed     1000101",
                "Replay        1000001",
                "ChangeQuality 1000001",
                "Error         1000101",
                "Released      0000000"};
        PlayerStateMachine machine = new PlayerStateMachine();
        for (String row : table) {
            // Splitting on runs of spaces leaves the state name and its digit string, however wide
            // the padding is.
            String[] cells = row.split(" +");
            machine.setState(PlayerState.valueOf(cells[0]));
            StringBuilder allowed = new StringBuilder();
            for (StateAction action : StateAction.values()) {
                allowed.append(machine.canDo(action) ? '1' : '0');
            }
            // The row itself is the failure message, so a mismatch names the state that broke.
            assertEquals(row, cells[1], allowed.toString());
        }
    }

    /**
     * Only quality, format, bitrate and encryption vary; Rand and Plaintext are fixed, since the
     * tests compare entries by identity.
     */
    private static PlayInfo info(String quality, String format, int bitrate, int encrypt) throws Exception {
        return PlayInfo.parse(new JSONObject().put("Definition", quality).put("Format", format)
                .put("Bitrate", bitrate).put("Encrypt", encrypt).put("Rand", "r").put("Plaintext", "p"));
    }

    @Test
    public void chooserTakesTheExactOrNearestQuality() throws Exception {
        List<PlayInfo> infos = new ArrayList<>();
        infos.add(info("LD", "mp4", 300, 0));
        infos.add(info("HD", "mp4", 1200, 0));
        infos.add(info("HD", "mp4", 1200, 1));
        infos.add(info("HD", "m3u8", 1100, 0));
        QualityChooser chooser = new QualityChooser(new PlayInfoList(infos), "client");

        // With true, a missing quality gives null and no current quality is set. With false, a
        // nearby one is taken: FD and XX fall to LD at 300, and 2K falls to the first HD entry.
        assertNull(chooser.selectPlayInfo("SD", true));
        assertNull(chooser.getQuality());
        assertEquals(300, chooser.getBitrate("FD", false), 0);
        assertEquals(infos.get(1), chooser.selectPlayInfo("2K", false));
        assertEquals("HD", chooser.getQuality());
        // The chosen HD entry has Encrypt 0, so there is no security info.
        assertNull(chooser.getSecurityInfo());
        assertEquals(infos.get(0), chooser.selectPlayInfo("LD", true));
        assertEquals(infos.get(0), chooser.selectPlayInfo("XX", false));

        // EncryptionNormal keeps three of the four entries, with the encrypted HD mp4 in second
        // place; a null type returns all four.
        List<PlayInfo> downloadable = chooser.getPlayInfoList(QualityChooser.DefinitionType.EncryptionNormal);
        assertEquals(3, downloadable.size());
        assertEquals(infos.get(2), downloadable.get(1));
        assertEquals(4, chooser.getPlayInfoList(null).size());
    }

    @Test
    public void encryptedStreamGetsItsKeyAndQualitiesTheirDefinition() throws Exception {
        List<PlayInfo> infos = new ArrayList<>();
        infos.add(info("HD", "mp4", 1200, 1));
        QualityChooser chooser = new QualityChooser(new PlayInfoList(infos), "client");
        // The only entry here has Encrypt 1, so choosing it produces security info.
        chooser.selectPlayInfo("HD", true);
        assertNotNull(chooser.getSecurityInfo());

        // A PlayInfo with no Definition is named OD. toDefinition maps 2K to K2 and any unknown
        // name to custom.
        assertEquals("OD", QualityChooser.qualityName(new PlayInfo()));
        assertEquals(Definition.K2, QualityChooser.toDefinition("2K"));
        assertEquals(Definition.OD, QualityChooser.toDefinition("OD"));
        assertEquals(Definition.custom, QualityChooser.toDefinition("XX"));
    }
}
