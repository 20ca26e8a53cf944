/*
 * Supplies Java Sound with one mixer whose source data lines accept whatever format they are
 * opened with and throw the samples away. write sleeps for the time the frames would take at the
 * line's frame rate, so callers are paced as by a playing device. The frame count kept there feeds
 * the position getters.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for an audio device, for machines without a sound card. A Java Sound mixer provider
 * (registered in META-INF/services) whose one mixer hands out source data lines that accept any
 * PCM format and discard the samples at real-time pace, so the JDK's MIDI synthesizer can open
 * and play. Put it on the class path beside the emulator; the game itself does not know it.
 */
public class AudioDeviceStub extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Discarding audio device", "stub", "Plays nothing", "1.0") {
    };
    static final Line.Info LINE_INFO = new Line.Info(SourceDataLine.class);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return new DiscardMixer();
    }

    /** Controls and listeners: none are offered, so the line's own calls stay plain. */
    abstract static class PlainLine implements Line {
        boolean open;

        public boolean isOpen() {
            return open;
        }

        public void close() {
            open = false;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type type) {
            return false;
        }

        public Control getControl(Control.Type type) {
            throw new IllegalArgumentException("no control " + type);
        }

        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static final class DiscardMixer extends PlainLine implements Mixer {
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
            open = true;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[]{LINE_INFO};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("only source data lines: " + info);
            }
            return new DiscardLine();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Takes any PCM data and drops it, sleeping as long as the samples would take to play. */
    static final class DiscardLine extends PlainLine implements SourceDataLine {
        AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        int bufferSize = 4096;
        boolean running;
        long frames;

        public Line.Info getLineInfo() {
            return new DataLine.Info(SourceDataLine.class, format);
        }

        public void open() {
            open = true;
        }

        public void open(AudioFormat format) {
            open(format, bufferSize);
        }

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            if (bufferSize > 0) {
                this.bufferSize = bufferSize;
            }
            open = true;
        }

        public int write(byte[] b, int off, int len) {
            int frameSize = Math.max(1, format.getFrameSize());
            int count = len / frameSize;
            frames += count;
            long micros = (long) (count * 1000000L / Math.max(1f, format.getFrameRate()));
            try {
                Thread.sleep(micros / 1000, (int) (micros % 1000) * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return count * frameSize;
        }

        /**
         * A real SourceDataLine's drain blocks until queued data has played; here it returns at
         * once, since write keeps nothing queued.
         */
        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * Always the whole buffer, as write never queues data; a real line reports the free space
         * left.
         */
        public int available() {
            return bufferSize;
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return (long) (frames * 1000000L / Math.max(1f, format.getFrameRate()));
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
