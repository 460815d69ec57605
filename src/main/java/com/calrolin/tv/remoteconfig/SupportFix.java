package com.calrolin.tv.remoteconfig;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Preenche o cartão "Support us" com os valores vindos do Remote Config / AdFlow
 * (tempo de espera e intervalo em horas), liga os botões de link às URLs do RC e
 * aplica a fonte sans-serif-medium aos textos da tela que contêm dígitos.
 *
 * Os ids são resolvidos por NOME; id ausente ou qualquer falha é ignorada
 * silenciosamente (try/catch interno).
 */
public final class SupportFix {

    /**
     * Each write goes through set or link, which swallow their own failures, so a missing view or
     * key skips only that step and the rest still run.
     */
    public static void apply(Activity activity) {
        int wait = AdFlow.waitSeconds();
        int hours = AdFlow.hours();

        set(activity, "tvSupportMeta",
                "Wait time: " + wait + "s • Trigger: every " + hours + " Hours • Auto close: ON");
        set(activity, "tvAdFrequency", "Open 1 AD per " + hours + "h");
        set(activity, "inst_wait_seconds_txt", "Stay on the page for " + wait + " seconds ♥️");
        set(activity, "inst_time_txt", "Enjoy ad-free streaming for next " + hours + " hours 📺");

        // Botões do cartão: só viram clicáveis quando o RC traz uma URL não-vazia.
        link(activity, "btnHowToOpenAds", "ad_tutorial_url");
        link(activity, "btnJoinTelegram", "telegram_url");

        // Números dos textos da tela na fonte sans-serif-medium.
        try {
            // Runs after the set calls, so the texts just written also get the medium font. Each
            // of them holds a digit, "Open 1 AD" included.
            digitFont(activity.getWindow().getDecorView());
        } catch (Throwable ignore) {
        }
    }

    /**
     * Percorre a árvore de views e aplica sans-serif-medium a todo TextView cujo texto
     * contenha um dígito, mantendo o estilo original (bold/italic).
     */
    public static void digitFont(View root) {
        // A ViewGroup is only descended into and never restyled itself. Recursion depth equals the
        // depth of the view tree.
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0, n = g.getChildCount(); i < n; i++) digitFont(g.getChildAt(i));
            return;
        }
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            CharSequence cs = tv.getText();
            // Without DOTALL, "." stops at line breaks, so a multi-line text matches only if some
            // single line holds a digit.
            if (cs != null && cs.toString().matches(".*[0-9].*")) {
                Typeface old = tv.getTypeface();
                // Keeps the current bold/italic style. A null typeface counts as NORMAL.
                tv.setTypeface(Typeface.create("sans-serif-medium", old != null ? old.getStyle() : Typeface.NORMAL));
            }
        }
    }

    /** Liga um botão do cartão a um AdFlow.Click com a URL da chave do RC; sem URL, nada muda. */
    private static void link(Activity activity, String idName, String rcKey) {
        try {
            String url = CricfyRemoteConfig.getString(rcKey, "");
            // A missing or empty URL leaves whatever click listener the button already has.
            if (TextUtils.isEmpty(url)) return;
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            // getIdentifier returns 0 when the package has no id with that name.
            if (id == 0) return;
            View v = activity.findViewById(id);
            if (v != null) v.setOnClickListener(new AdFlow.Click(
                    2, null, activity, null, url));
        } catch (Throwable ignore) {
        }
    }

    private static void set(Activity activity, String idName, String text) {
        try {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            if (id == 0) return;
            View v = activity.findViewById(id);
            // Only TextViews are written. A view of another type under the same id name is left
            // untouched.
            if (v instanceof TextView) ((TextView) v).setText(text);
        } catch (Throwable ignore) {
        }
    }
}
