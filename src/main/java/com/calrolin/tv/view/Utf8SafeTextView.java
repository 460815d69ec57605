package com.calrolin.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * TextView imune a mojibake/encoding incorreto.
 *
 * Depois de desfazer o mojibake, o texto passa por 3 camadas:
 *   1. NFD + remoção de marcas combinadas (\p{M}) — acentos viram a letra base
 *   2. Remoção de tudo que não seja letra ASCII, dígito, espaço ou ":" "|" "." "-" —
 *      bullets, travessões, reticências, aspas tipográficas, emojis etc. saem
 *   3. Colapso de espaços múltiplos + trim
 */
public class Utf8SafeTextView extends AppCompatTextView {

    public static final Charset LATIN1_CHARSET = StandardCharsets.ISO_8859_1;
    public static final java.util.regex.Pattern DIACRITICS_PATTERN =
            java.util.regex.Pattern.compile("\\p{M}+");
    // Tudo que não seja letra ASCII, dígito, espaço ou um dos separadores ":" "|" "." "-".
    public static final java.util.regex.Pattern NON_ALPHANUMERIC_PATTERN =
            java.util.regex.Pattern.compile("[^a-zA-Z0-9\\s:|.-]");
    /**
     * Java's \s matches only ASCII whitespace, so a non-breaking space is deleted by step 2 and
     * the words around it join. Newlines collapse here, so multi-line text becomes one line.
     */
    public static final java.util.regex.Pattern WHITESPACE_PATTERN =
            java.util.regex.Pattern.compile("\\s+");

    public Utf8SafeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Detecta as marcas clássicas de mojibake (UTF-8 lido como Latin-1): Ã, Â, â, Å.
    public static boolean looksGarbled(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // One such character is enough to try a repair; setText keeps a correctly decoded
            // text containing, say, "Ã" when re-decoding it is not valid UTF-8.
            if (c == 'Ã' || c == 'Â' || c == 'â' || c == 'Å') return true;
        }
        return false;
    }

    @Override
    public final void setText(CharSequence text, TextView.BufferType type) {
        // Null is passed through unchanged, so setText(null) still clears the view.
        if (text == null) {
            super.setText(null, type);
            return;
        }

        String fixed = text.toString();

        // Tenta desfazer até 2 camadas de mojibake (bytes Latin-1 relidos como UTF-8)
        if (looksGarbled(fixed)) {
            try {
                // Characters above U+00FF become '?'. "Ã§" becomes bytes C3 A7, which decode to
                // "ç"; a lone "â" in "câmera" is no UTF-8 (U+FFFD), so that text is kept as it is.
                String redecoded = new String(fixed.getBytes(LATIN1_CHARSET), StandardCharsets.UTF_8);
                if (redecoded.indexOf('\uFFFD') < 0) fixed = redecoded;
            } catch (Exception ignored) {}
            if (looksGarbled(fixed)) {
                try {
                    String redecoded = new String(fixed.getBytes(LATIN1_CHARSET), StandardCharsets.UTF_8);
                    if (redecoded.indexOf('\uFFFD') < 0) fixed = redecoded;
                } catch (Exception ignored) {}
            }
        }

        // 1. Decompõe (NFD) e remove acentos: "ç" (U+00E7) → "c" (U+0063) + "◌" (U+0327),
        //    depois descarta o "◌".
        String normalized = java.text.Normalizer.normalize(fixed, java.text.Normalizer.Form.NFD);
        String withoutAccents = DIACRITICS_PATTERN.matcher(normalized).replaceAll("");

        // 2. Remove o restante: ficam apenas letras ASCII, números, espaços e ":" "|" "." "-".
        String asciiSafe = NON_ALPHANUMERIC_PATTERN.matcher(withoutAccents).replaceAll("");

        // 3. Colapsa espaços múltiplos que sobraram depois da remoção ("A • B" → "A  B" → "A B")
        String collapsed = WHITESPACE_PATTERN.matcher(asciiSafe).replaceAll(" ").trim();

        // getText() returns this cleaned form. A text made only of non-Latin letters, Cyrillic for
        // instance, ends up empty.
        super.setText(collapsed, type);
    }
}
