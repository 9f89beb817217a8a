/*
 * Builds a device identifier and gathers the hardware details behind it: IMEI, Android ID and
 * network MAC addresses, plus hex and MD5 helpers. getUuid caches the identifier in the static
 * uuid and reads it first from external storage files. If no file holds it, getUuid hashes the
 * first available of IMEI, Android ID, or a string made from user name, time and MAC, then saves
 * the result. The MAC lookup tries the interface of the local IPv4 address, then any interface
 * with a hardware address, then the output of a busybox ifconfig command.
 */
package com.draroro.sar.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.draroro.sar.SAR;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;

public class DeviceIdUtils {

    /**
     * Cache for getUuid. Once it is non-null it is returned without touching files again, and
     * setUuid overwrites it.
     */
    public static String uuid;

    /**
     * 把byte数组转换成16进制字符串
     *
     * @param isUpperCase 是否转换成大写
     */
    public static String bytesToHex(byte[] data, boolean isUpperCase) {
        // Each byte becomes two hex digits, so the result is twice the array length. For example,
        // 0x0A gives "0a" through the padded 0, and -1 gives "ff" through the 0xFF mask.
        StringBuffer buf = new StringBuffer(data.length);
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() < 2) {
                buf.append(0);
            }
            if (isUpperCase) {
                buf.append(hex.toUpperCase());
            } else {
                buf.append(hex);
            }
        }
        return buf.toString();
    }

    //获取Mac地址
    public static String macBytesToString(byte[] bytes) {
        // Null or empty input yields null, which getMacAddress uses to skip interfaces without a
        // hardware address.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a byte unsigned in two upper-case digits, so {0x02, (byte) 0xAB} becomes
            // "02:AB:" before the trailing colon is removed.
            buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    public static String execCommandLine(String cmd, String id) {
        String res = "";
        try {
            //执行命令
            Process p = Runtime.getRuntime().exec(cmd);
            //取出执行命令的结果
            InputStreamReader inputStreamReader = new InputStreamReader(p.getInputStream());
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            //读出打印的结果
            String line = null;
            // Stops at the first line containing id and returns that line. If no line matches,
            // line ends as null and null is returned, and the joined earlier lines in res come
            // back only when the command throws.
            while ((line = bufReader.readLine()) != null) {
                if (line.contains(id)) {
                    break;
                }
                res += line;
            }
            bufReader.close();
            p.destroy();
            return line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // From API 30 on, null is returned without asking the TelephonyManager. Any exception,
        // such as a missing permission, also gives null.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
            return null;
        }
        try {
            //实例化TelephonyManager对象
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            //获取IMEI号
            return telephonyManager.getDeviceId();
        } catch (Exception e) {

        }
        return null;
    }

    public static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Skips loopback addresses and any whose text contains a colon, which excludes
                    // IPv6, so the first IPv4 address found wins. ip is reset to null for each
                    // rejected address, so null comes back when none qualifies.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    public static String getMacFromIfconfig() {
        String macSerial = execCommandLine("busybox ifconfig", "HWaddr");
        // Null means no output line contained HWaddr, and a fixed error text is returned instead.
        if (macSerial == null)
            return "网络异常";
        // Keeps the text after "HWaddr" minus its last character. An empty result from a failed
        // command passes through as empty.
        if (macSerial.length() > 0 && macSerial.contains("HWaddr")) {
            macSerial = macSerial.substring(macSerial.indexOf("HWaddr") + 6, macSerial.length() - 1);
        }
        return macSerial;
    }

    /**
     * MD5加密
     *
     * @param isUpperCase 是否输出大写
     */
    public static String md5(String str, boolean isUpperCase) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // str.getBytes() uses the platform default charset, and the 16-byte digest becomes 32
            // hex digits. An empty string comes back only if the digest fails.
            byte[] bs = md5.digest(str.getBytes());
            return bytesToHex(bs, isUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceMac(Context mContext) {
        // When they succeed, getWlanMac and getMacAddress are each called twice: once to test and
        // once to return.
        if (!TextUtils.isEmpty(getWlanMac()))
            return getWlanMac();
        else if (!TextUtils.isEmpty(getMacAddress())) {
            return getMacAddress();
        } else
            return getMacFromIfconfig();

    }

    public static String getWlanMac() {
        String macSerial = null;
        try {
            InetAddress ip = getLocalInetAddress();
            // Any exception, including having no local address or no hardware address, leaves
            // macSerial null.
            byte[] b = NetworkInterface.getByInetAddress(ip).getHardwareAddress();//获取mac
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                String s = Integer.toHexString(b[i] & 0xFF);
                // 0 + s is string concatenation that pads one digit to two, so bytes 0x0A and 0xBC
                // give "0A:BC" after upper-casing.
                sb.append(s.length() == 1 ? 0 + s : s);//如果长度为一位：补位
            }
            macSerial = sb.toString().toUpperCase();
        } catch (Exception e) {
        }
        return macSerial;
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress() {
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
        if (interfaces == null) {
            return null;
        }
        // Returns the first interface in enumeration order that has a non-empty hardware address.
        // A SocketException on one interface is logged and the next one is tried.
        while (interfaces.hasMoreElements()) {
            NetworkInterface nif = interfaces.nextElement();
            try {
                byte[] macBytes = nif.getHardwareAddress();
                String macAddressStr = macBytesToString(macBytes);
                if (macAddressStr == null) {
                    continue;
                } else {
                    return macAddressStr;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static String getUuid(Context mContext) {
        if (uuid == null) {
            // Package a.b.c gives "a_b_c_libra_robot_uuid.txt", so each package keeps its own file
            // beside the shared legacy one.
            String uuidFileName = mContext.getPackageName().replace(".", "_") + "_" + "libra_robot_uuid.txt";
            // A value under the shared file name is moved to the package-specific name and the old
            // file deleted. A failed write is only logged and keeps the old file; the value is still
            // used.
            uuid = SdcardFileUtils.readExternalFile(mContext,"libra_robot_uuid.txt");
            if (!TextUtils.isEmpty(uuid)){
                if (!SdcardFileUtils.writeExternalFile(mContext, uuidFileName, uuid)) {
                    AppLogger.error("DeviceUUID","转存储uuid失败");
                } else {
                    SdcardFileUtils.deleteSdcardFile(mContext,"libra_robot_uuid.txt");
                }
            }else {
                // Nothing was found under the legacy name, so the package-specific file is read.
                uuid = SdcardFileUtils.readExternalFile(mContext, uuidFileName);
            }
            // Only a null read starts generation, and the first non-empty source below wins.
            if (uuid == null) {
                StringBuffer uuidBuffer = new StringBuffer();
                String imei = getImei(mContext);
                if (TextUtils.isEmpty(imei)) {
                    // The Secure.ANDROID_ID key is read through Settings.System.
                    String androidId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (TextUtils.isEmpty(androidId)) {
                        // The fallback is "uuid-<user name>-<current millis>-<MAC>". It includes
                        // the time, so a regenerated value will not match an earlier one, and a
                        // MAC lookup exception leaves that part empty.
                        uuidBuffer.append("uuid-");
                        uuidBuffer.append(SAR.getUsername(mContext));
                        uuidBuffer.append("-");
                        uuidBuffer.append(System.currentTimeMillis());
                        uuidBuffer.append("-");
                        try {
                            uuidBuffer.append(getDeviceMac(mContext));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        uuidBuffer.append(androidId);
                    }

                } else {
                    uuidBuffer.append(imei);
                }
                // Whatever the source, the stored identifier is its 32-character lower-case MD5
                // hex. A failed save is only logged, so a later process that finds no file
                // generates it again.
                uuid = md5(uuidBuffer.toString(), false);
                if (!SdcardFileUtils.writeExternalFile(mContext, uuidFileName,uuid)) {
                    AppLogger.error("DeviceUUID", "存储uuid失败");
                }
            }
        }
        return uuid;
    }

    /**
     * Null or empty values are ignored. The value goes to the shared legacy file name, which
     * getUuid copies to the package-specific file in a process whose cache is empty. The cache is
     * updated even if the write fails.
     */
    public static void setUuid(Context context, String newUuid) {
        if (!TextUtils.isEmpty(newUuid)) {
            if (!SdcardFileUtils.writeExternalFile(context, "libra_robot_uuid.txt", newUuid)) {
                AppLogger.error("DeviceUUID", "存储uuid失败");
            }
            uuid = newUuid;
        }
    }
}
