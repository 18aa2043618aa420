/*
 * Reads the first signing certificate of the running app's own package, hashes its encoded form
 * with SHA-1 and renders the digest as colon-separated uppercase hex. Each constructor computes
 * this string once and keeps it in md5, so callers read the field rather than recomputing it.
 */
package live.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import live.text.StringUtils2;

public class SignatureVerifier {
    public Context context;
    /**
     * Holds the SHA-1 fingerprint from computeSignatureHash: 20 digest bytes become 40 hex digits
     * plus 19 colons, 59 characters in all.
     */
    public String md5 = null;
    public String key = null;

    public SignatureVerifier(Context context) {
        this.context = context;
        this.md5 = computeSignatureHash();
    }

    public SignatureVerifier(Context context, String key) {
        this.context = context;
        this.key = key;
        this.md5 = computeSignatureHash();
    }


    public String computeSignatureHash() {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first entry of the signatures array is used, so any further signers do not
        // affect the result.
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String md5 = null;
        try {
            // The digest covers the whole DER encoding of the certificate, not the public key
            // alone.
            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(c.getEncoded());
            md5 = toHexString(publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 将字节数组转换为16进制字符串
     */
    public final String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        // Each byte becomes two hex digits with a colon between bytes but none after the last, so
        // {0x0A, 0xFF} gives "0A:FF" and an empty array gives "".
        for (int i = 0; i < b.length; i++) {
            // 将整数转为16进制
            String s = Integer.toHexString(b[i]);
            int l = s.length();
            if (l == 1) {
                s = StringUtils2.concat("0", s);
            }
            if (l > 2) {
                s = s.substring(l - 2, l);
            }
            sb.append(s.toUpperCase());
            if (i < b.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }
}
