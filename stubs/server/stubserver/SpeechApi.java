// Stands in for the speech server behind com.cyvomex.* (POST /speechtrans/servlet). Recognition: each chunk of
// [length byte][Opus packet]... (sc=opu, decoded with Concentus) or raw 16 kHz PCM16 (sc=pc8/pcm) is added to the
// session of its cookie; the answer is a text computed from what was heard (length and loudness of the speech,
// no recogniser is served); z=1 ends the session. Synthesis (t=t2s): 16 kHz mono PCM16, one tone per character.
package stubserver;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SpeechApi {
    static final String COOKIE = "ZTSPEECH";
    private static final int RATE = 16000;
    private static final int LOUD = 300;
    private static final Map<String, Heard> SESSIONS = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.route("speechtrans/servlet", r -> "t2s".equals(r.param("t")) ? synthesize(r) : recognize(r));
    }

    /** What one recognition session has heard so far. */
    private static final class Heard {
        final OpusDecoder decoder = new OpusDecoder(RATE, 1);
        long samples, speech;
        double loudSum;

        Heard() throws OpusException {
        }

        void add(short[] pcm, int n) {
            if (n <= 0) return;
            long sum = 0;
            for (int i = 0; i < n; i++) sum += Math.abs(pcm[i]);
            samples += n;
            if (sum / n >= LOUD) {
                speech += n;
                loudSum += sum;
            }
        }

        String text(boolean english) {
            if (speech == 0) return english ? "No speech heard" : "没有听到语音";
            float seconds = speech / (float) RATE;
            int volume = (int) Math.min(100, loudSum / speech * 100 / 3000);
            return String.format(Locale.ROOT, english ? "Heard %.1f s of speech, volume %d" : "听到%.1f秒的语音，音量%d",
                    seconds, volume);
        }
    }

    private static Object recognize(StubServer.Request r) throws OpusException {
        String token = cookie(r);
        Heard heard = token == null ? null : SESSIONS.get(token);
        if (heard == null) {
            heard = new Heard();
            token = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(token, heard);
            r.exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        }
        byte[] body = r.body;
        short[] pcm = new short[960];
        synchronized (heard) {
            if ("opu".equals(r.param("sc"))) {
                for (int k = 0; k < body.length; ) {
                    int len = body[k++] & 0xff;
                    if (len == 0 || k + len > body.length) break;
                    heard.add(pcm, heard.decoder.decode(body, k, len, pcm, 0, pcm.length, false));
                    k += len;
                }
            } else {
                for (int k = 0; k + 1 < body.length; ) {
                    int n = 0;
                    for (; n < 320 && k + 1 < body.length; k += 2) pcm[n++] = (short) ((body[k] & 0xff) | (body[k + 1] << 8));
                    heard.add(pcm, n);
                }
            }
        }
        if ("1".equals(r.param("z"))) SESSIONS.remove(token);
        return new StubServer.Reply(200, "text/plain; charset=utf-8",
                heard.text("en".equals(r.param("i"))).getBytes(StandardCharsets.UTF_8));
    }

    private static String cookie(StubServer.Request r) {
        String cookies = r.exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return null;
        for (String c : cookies.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
        }
        return null;
    }

    /** 150 ms of a tone per character (pitch from the character, silence for white space), 50 ms apart. */
    private static Object synthesize(StubServer.Request r) {
        String text = new String(r.body, StandardCharsets.UTF_8);
        int tone = RATE * 15 / 100, step = RATE * 20 / 100;
        byte[] out = new byte[text.codePointCount(0, text.length()) * step * 2];
        int pos = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1), pos += step * 2) {
            int cp = text.codePointAt(i);
            if (Character.isWhitespace(cp)) continue;
            double freq = 220 + (cp % 24) * 20;
            for (int n = 0; n < tone; n++) {
                double fade = Math.min(1, Math.min(n, tone - n) / 160.0);
                short s = (short) (8000 * fade * Math.sin(2 * Math.PI * freq * n / RATE));
                out[pos + 2 * n] = (byte) s;
                out[pos + 2 * n + 1] = (byte) (s >> 8);
            }
        }
        return new StubServer.Reply(200, "application/octet-stream", out);
    }
}
