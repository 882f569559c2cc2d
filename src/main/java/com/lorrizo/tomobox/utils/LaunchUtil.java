/*
 * Builds a mailto ACTION_SENDTO intent carrying recipients, copies, subject and body, and starts
 * whichever app handles it.
 */
package com.lorrizo.tomobox.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class LaunchUtil {

    /**
     * 打开邮件应用撰写邮件
     */
    public static void composeEmail(Context context,String[] to, String[] cc, String[] bcc,String subject, String body) {
        // A null recipient list becomes empty, which gives a bare "mailto:" URI.
        if (to == null) to = new String[]{};

        String rv = TextUtils.join(",", to);
        rv = "mailto:" + rv;
        // Subject and body are URI-encoded query parameters, and body opens with "?" only when
        // there is no subject: recipients r1, r2 with subject Hi and body Ok give
        // "mailto:r1,r2?subject=Hi&body=Ok".
        rv += subject != null ? ("?subject=" + Uri.encode(subject)) : "";
        rv += body != null ? ((subject == null ? "?" : "&") + "body=" + Uri.encode(body)) : "";

        Uri uri = Uri.parse(rv);

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (cc != null && cc.length > 0)
            intent.putExtra(Intent.EXTRA_CC, cc);

        if (bcc != null && bcc.length > 0)
            intent.putExtra(Intent.EXTRA_BCC, bcc);

        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (body != null)
            intent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Logger.e(ex.getMessage());
        }
    }
}
