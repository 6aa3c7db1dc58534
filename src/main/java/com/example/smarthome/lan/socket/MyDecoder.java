package com.example.smarthome.lan.socket;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Splits the gateway's byte stream into messages: one JSON object per line, ending in a real
 * newline ("\n", or "\r\n"), as the client's own heartbeat is sent. Each complete line is passed
 * on as one ByteBuf without its line end; blank lines are dropped. Bytes of an unfinished line
 * stay buffered until the rest arrives.
 */
public class MyDecoder extends ByteToMessageDecoder {

    /** A line longer than this is discarded rather than buffered for ever. */
    private static final int MAX_FRAME_LENGTH = 4 * 1024 * 1024;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        while (in.isReadable()) {
            int start = in.readerIndex();
            // Searches only the readable bytes, from readerIndex up to writerIndex.
            int eol = in.indexOf(start, in.writerIndex(), (byte) '\n');
            if (eol < 0) {
                // The limit applies only while no newline has arrived. After the 4,194,304 bytes
                // are dropped, the rest of that line up to its newline comes through as a frame of
                // its own.
                if (in.readableBytes() > MAX_FRAME_LENGTH) {
                    Log.i("LanDecoder", "frame too long, dropped " + in.readableBytes() + " bytes");
                    in.skipBytes(in.readableBytes());
                }
                return;
            }
            int length = eol - start;
            // For "\r\n" the CR is cut as well, so both line ends give the same frame.
            if (length > 0 && in.getByte(eol - 1) == '\r') {
                length--;
            }
            // The retained slice shares the buffer's memory and adds a reference, so whoever
            // receives the frame must release it. An empty line makes no slice.
            ByteBuf frame = length > 0 ? in.retainedSlice(start, length) : null;
            // The reader moves past the LF before output, so the loop continues with the next
            // line.
            in.readerIndex(eol + 1);
            if (frame != null) {
                if (isBlank(frame)) {
                    frame.release();
                } else {
                    out.add(frame);
                }
            }
        }
    }

    private static boolean isBlank(ByteBuf frame) {
        for (int i = frame.readerIndex(); i < frame.writerIndex(); i++) {
            byte b = frame.getByte(i);
            // Only space, tab and CR count as blank.
            if (b != ' ' && b != '\t' && b != '\r') {
                return false;
            }
        }
        return true;
    }
}
