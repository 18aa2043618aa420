/*
 * Static helpers that pack hex-digit ASCII into nibble bytes, turn bytes back into uppercase hex
 * text, and cut strings or byte arrays into fixed-size pieces with a shorter last piece.
 */
package com.nornezo.authsdk.crypt;

public class CryptUtils {
    //转换将asc码组成的字符串转为BCD码
    public static byte[] ASCII_To_BCD(byte[] ascii_Buffer, int DataLength) {
        // j advances twice per byte, once inside the body and once in the loop header. For "1A2"
        // with length 3: '1' and 'A' give 0x1A; '2' then meets j == 3, so the low nibble is 0 and
        // the result is 0x20.
        byte[] buffer = new byte[(DataLength + 1) / 2];
        //以下将ASCII码BUFFER转为BCD码BUFFER
        for (int i = 0, j = 0; i < (DataLength + 1) / 2; i++, j++) {
            buffer[i] = asc_to_bcd(ascii_Buffer[j++]);
            buffer[i] = (byte) (((j >= DataLength) ? 0x00 : asc_to_bcd(ascii_Buffer[j])) + (buffer[i] << 4));
        }
        return buffer;
    }

    //转换将Asc码转换为BCD码
    public static byte asc_to_bcd(byte asc) {
        byte bcd;
        if ((asc >= '0') && (asc <= '9')) {
            bcd = (byte) (asc - '0');
        } else if ((asc >= 'A') && (asc <= 'F')) {
            bcd = (byte) (asc - 'A' + 10);
        } else if ((asc >= 'a') && (asc <= 'f')) {
            bcd = (byte) (asc - 'a' + 10);
        } else {
            // Any other character is reduced by 48 like a digit, so the result can fall outside 0
            // to 15.
            bcd = (byte) (asc - 48);
        }
        return bcd;
    }

//定长分隔字符串

    public static String[] splitString(String sourceStr, int len) {
        // len must be positive. For "abcdefg" and 3 the size is 2 + 1 = 3, giving "abc", "def",
        // "g".
        int size = sourceStr.length() / len;
        size = size + (sourceStr.length() % len != 0 ? 1 : 0);
        String[] splitStr = new String[size];
        for (int i = 0; i < splitStr.length; i++) {
            if (i == splitStr.length - 1 && (sourceStr.length() % len != 0)) {
                splitStr[i] = sourceStr.substring(i * len, i * len + sourceStr.length() % len);
            } else {
                splitStr[i] = sourceStr.substring(i * len, i * len + len);
            }
        }
        return splitStr;
    }

    //转换一个字节数组为字符串
    public static String bcd2Str(byte[] bytes) {
        char temp[] = new char[bytes.length * 2], val;

        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first, and values above 9 become 'A' to 'F', so 0x1A gives
            // "1A".
            val = (char) (((bytes[i] & 0xf0) >> 4) & 0x0f);
            temp[i * 2] = (char) (val > 9 ? val + 'A' - 10 : val + '0');

            val = (char) (bytes[i] & 0x0f);
            temp[i * 2 + 1] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
        }
        return new String(temp);
    }

    //定长分隔数组
    public static byte[][] splitArray(byte[] sourceArray, int len) {
        // Same piece sizes as splitString. Each piece is copied into a new array, including a
        // shorter last piece.
        int size = sourceArray.length / len;
        size = size + (sourceArray.length % len != 0 ? 1 : 0);
        byte[][] splitArray = new byte[size][];
        byte[] tempArray;

        for (int i = 0; i < splitArray.length; i++) {
            if (i == (splitArray.length - 1) && (sourceArray.length % len != 0)) {
                tempArray = new byte[sourceArray.length % len];
                System.arraycopy(sourceArray, i * len, tempArray, 0, sourceArray.length % len);
            } else {
                tempArray = new byte[len];
                System.arraycopy(sourceArray, i * len, tempArray, 0, len);
            }
            splitArray[i] = tempArray;
        }
        return splitArray;
    }
}
