/*
 * Builds extractors from VBoxExtractorsFactory with captions on and a TS mode flag set, then feeds
 * the TsExtractor two hand-made packets holding only a PAT and a PMT, to see which tracks it
 * creates. The section helper appends the CRC the TS reader checks, and the packet helper wraps a
 * section in one 188-byte packet. The extractor's output records track types and formats, and it
 * fails on any sample, since the stream carries tables and no payload.
 */
package com.zentevia.media.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.google.common.primitives.Bytes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VBoxExtractorsFactoryTest {

    /**
     * A transport stream whose program has an H.264 and an AAC stream: with captions enabled and
     * the AAC stream ignored by the given flags, the TS extractor offers video and CEA-608 text.
     */
    @Test
    public void tsExtractorUsesGivenFlagsAndCaptions() throws Exception {
        VBoxExtractorsFactory factory = new VBoxExtractorsFactory();
        factory.setClosedCaptionEnabled(true);
        factory.setTsExtractorMode(DefaultTsPayloadReaderFactory.FLAG_IGNORE_AAC_STREAM);

        Extractor tsExtractor = null;
        // If the factory returns more than one TsExtractor, the last one is kept; assertNotNull
        // fails when there is none.
        for (Extractor extractor : factory.createExtractors()) {
            if (extractor instanceof TsExtractor) {
                tsExtractor = extractor;
            }
        }
        assertNotNull(tsExtractor);

        // PAT: program 1 at PID 0x1000; PMT: H.264 on PID 0x100, AAC (ADTS) on PID 0x101
        byte[] pat = packet(0x0000, section(0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00,
                0x00, 0x01, 0xF0, 0x00));
        byte[] pmt = packet(0x1000, section(0x02, 0xB0, 0x17, 0x00, 0x01, 0xC1, 0x00, 0x00,
                0xE1, 0x00, 0xF0, 0x00,
                0x1B, 0xE1, 0x00, 0xF0, 0x00,
                0x0F, 0xE1, 0x01, 0xF0, 0x00));
        ByteArrayInputStream stream = new ByteArrayInputStream(Bytes.concat(pat, pmt));
        // Adapts the byte stream to ExtractorInput: ByteArrayInputStream returns -1 at its end,
        // which becomes C.RESULT_END_OF_INPUT so that the read loop below stops.
        DataReader reader = (buffer, offset, length) -> {
            int read = stream.read(buffer, offset, length);
            return read == -1 ? C.RESULT_END_OF_INPUT : read;
        };
        // Position 0 and an unset length: the extractor learns where the input ends only from the
        // reader.
        ExtractorInput input = new DefaultExtractorInput(reader, 0, C.LENGTH_UNSET);

        List<Integer> trackTypes = new ArrayList<>();
        List<String> mimeTypes = new ArrayList<>();
        tsExtractor.init(new ExtractorOutput() {
            @Override
            public TrackOutput track(int id, int type) {
                trackTypes.add(type);
                return new TrackOutput() {
                    @Override
                    public void format(Format format) {
                        mimeTypes.add(format.sampleMimeType);
                    }

                    @Override
                    public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) {
                        // Both sampleData overloads fail the test, because the packets hold only
                        // PAT and PMT sections and no stream data.
                        throw new AssertionError("no samples expected");
                    }

                    @Override
                    public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
                        throw new AssertionError("no samples expected");
                    }

                    @Override
                    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
                    }
                };
            }

            @Override
            public void endTracks() {
            }

            @Override
            public void seekMap(SeekMap seekMap) {
            }
        });
        PositionHolder position = new PositionHolder();
        // Each read consumes packets until the reader reports end of input; with two packets, this
        // ends once the PAT and PMT are parsed.
        while (tsExtractor.read(input, position) != Extractor.RESULT_END_OF_INPUT) {
        }

        // Video comes first, then the CEA-608 caption track; the AAC stream, dropped by the mode
        // flag, adds no audio track.
        assertEquals(Arrays.asList(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_TEXT), trackTypes);
        // Only the caption track reports a format; the video track receives no data and reports
        // none.
        assertEquals(Arrays.asList(MimeTypes.APPLICATION_CEA608), mimeTypes);
    }

    /** A section with its CRC-32 appended. */
    private static byte[] section(int... bytes) {
        byte[] section = new byte[bytes.length + 4];
        for (int i = 0; i < bytes.length; i++) {
            section[i] = (byte) bytes[i];
        }
        // The CRC covers only the given bytes, starts from all ones, and is written right after
        // them.
        int crc = Util.crc32(section, 0, bytes.length, 0xFFFFFFFF);
        for (int i = 0; i < 4; i++) {
            // Stores the CRC most significant byte first: i = 0 shifts by 24, and i = 3 shifts by
            // 0.
            section[bytes.length + i] = (byte) (crc >>> (24 - 8 * i));
        }
        return section;
    }

    /** One 188-byte TS packet starting a section on the given PID. */
    private static byte[] packet(int pid, byte[] section) {
        byte[] packet = new byte[TsExtractor.TS_PACKET_SIZE];
        // Bytes after the section stay 0xFF, which is the stuffing a section reader passes over.
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = TsExtractor.TS_SYNC_BYTE;
        // Sets the payload-unit-start flag, which tells the reader a section begins in this
        // packet, beside the PID's upper bits; a PID up to 0x1FFF fits in the 13 bits.
        packet[1] = (byte) (0x40 | (pid >> 8));
        packet[2] = (byte) pid;
        // Payload only, no adaptation field and continuity counter 0, so the pointer field sits at
        // byte 4 and the section starts at byte 5.
        packet[3] = 0x10;
        packet[4] = 0; // pointer field
        System.arraycopy(section, 0, packet, 5, section.length);
        return packet;
    }
}
