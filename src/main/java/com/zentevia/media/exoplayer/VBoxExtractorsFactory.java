package com.zentevia.media.exoplayer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.util.Collections;
import java.util.List;

/**
 * The default extractors, except that the TS extractor reads its streams with the payload reader
 * flags given to setTsExtractorMode and, when closed captions are enabled, also reads CEA-608
 * captions carried in the video stream.
 */
public class VBoxExtractorsFactory implements ExtractorsFactory {

    private final DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

    private boolean closedCaptionEnabled;
    private int tsPayloadReaderFlags;

    public synchronized void setClosedCaptionEnabled(boolean closedCaptionEnabled) {
        this.closedCaptionEnabled = closedCaptionEnabled;
    }

    /**
     * @param flags DefaultTsPayloadReaderFactory flags, e.g. FLAG_ALLOW_NON_IDR_KEYFRAMES
     */
    public synchronized void setTsExtractorMode(int flags) {
        this.tsPayloadReaderFlags = flags;
    }

    @Override
    public synchronized Extractor[] createExtractors() {
        Extractor[] extractors = defaultExtractorsFactory.createExtractors();
        for (int i = 0; i < extractors.length; i++) {
            if (extractors[i] instanceof TsExtractor) {
                extractors[i] = createTsExtractor();
            }
        }
        return extractors;
    }

    private TsExtractor createTsExtractor() {
        // Without caption formats only captions announced in the stream's descriptors are read.
        List<Format> closedCaptionFormats = Collections.emptyList();
        if (closedCaptionEnabled) {
            closedCaptionFormats = Collections.singletonList(
                    new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_CEA608).build());
        }
        DefaultTsPayloadReaderFactory payloadReaderFactory =
                new DefaultTsPayloadReaderFactory(tsPayloadReaderFlags, closedCaptionFormats);
        return new TsExtractor(TsExtractor.MODE_SINGLE_PMT, new TimestampAdjuster(0), payloadReaderFactory);
    }
}
