/*
 * Builds ASCII TR-31 key blocks from a key-encryption key (KEK), a wrapped key and header fields.
 * create (version 'B', TDEA) and createAES (version 'D', AES) follow the same path. They write the
 * header, derive a block encryption key and a MAC key from the KEK, and compute a CMAC over the
 * header plus the plaintext length|key|padding. They then CBC-encrypt that plaintext with the MAC
 * as IV and append the ciphertext and the MAC in uppercase hex. All helpers are static and work on
 * caller-supplied arrays, so the class keeps no mutable state between calls.
 */
package com.mirivo.crypto;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Generates ANSI X9.24 TR-31 key blocks: version 'B' (TDEA key block protection) and version 'D' (AES).
 * 
 * Notes:
 *  - Type of the Key can be arbitrary.
 *  - Exportability can be exportable or non-exportable.
 *  - KEK for the TDEA Key Block Encryption and Key Block Authentication can be: 2TDEA or 3TDEA
 *  - Optional Header Blocks can be present or omitted.
 */
public class TR31
{

    /**
     * Zeroes size bytes from desp. It is used to wipe key copies once they are no longer needed.
     */
    private static void memclr(byte[] buf, int desp, int size)
    {
        while (size-- > 0)
            buf[desp++] = (byte) 0x00;
    }

    /**
     * Shifts size bytes one bit to the left as one big-endian number. Each byte takes the top bit
     * of the byte after it, and the top bit of the first byte is lost.
     */
    private static void memshl1(byte[] buf, int desp, int size)
    {
        if (size > 0)
        {
            int stidx = desp++;

            buf[stidx] = (byte) (buf[stidx] << 1);
            while (--size > 0)
            {
                buf[desp - 1] += ((buf[desp] & 0xFF) >> 7);
                buf[desp] = (byte) (buf[desp] << 1);
                desp++;
            }
        }
    }

    /**
     * stsize and rdsize are start offsets, not sizes. It XORs size bytes of rdbuf into stbuf in
     * place.
     */
    private static void memxor(byte[] stbuf, int stsize, byte[] rdbuf, int rdsize, int size)
    {
        int stidx = stsize;
        int rdidx = rdsize;

        while (size-- > 0)
            stbuf[stidx++] ^= rdbuf[rdidx++];
    }

    /**
     * Argument order is destination first, like C memcpy, the reverse of System.arraycopy.
     */
    private static void memcpy(byte[] stbuf, int stsize, byte[] rdbuf, int rdsize, int size)
    {
        System.arraycopy(rdbuf, rdsize, stbuf, stsize, size);
    }

    /**
     * Doubles a 16-byte value as CMAC subkey generation does: a one-bit left shift across all
     * bytes, then XOR 0x87 into the last byte when the top bit of the input was set.
     */
    private static byte[] doubleSubKey(byte[] k1)
    {
        byte[] k2 = new byte[k1.length];
        // Captured before shifting, because the shift drops this bit.
        int b = ((k1[0] & 0x80) != 0) ? 1 : 0;

        for (int i = 0; i < k1.length; i++)
        {
            k2[i] = (byte) (k1[i] << 1);
            if (((i + 1) < k1.length) && ((k1[i + 1] & 0x80) != 0))
                k2[i] |= (byte) (0x01);
        }

        if (b != 0)
            k2[k2.length - 1] ^= (byte) (0x87);

        return k2;
    }

    /**
     * Encrypts length bytes (a multiple of 8) with TDEA in ECB mode. The key needs at least 16
     * bytes from key_off; a cipher error is printed and not rethrown, and out keeps its prior
     * bytes.
     */
    private static void encrypt3DES(byte[] out, int out_off, byte[] in, int in_off, int length, byte[] key, int key_off)
    {
        byte[] k = new byte[24];

        // A key shorter than 24 bytes is treated as two-key TDEA, and its first 8 bytes are
        // repeated as the third part, giving K1|K2|K1.
        if (key.length < 24)
        {
            memcpy(k, 0, key, key_off, 16);
            memcpy(k, 16, key, key_off, 8);
        }
        else
            memcpy(k, 0, key, key_off, 24);

        try
        {
            SecretKeySpec keyspec = new SecretKeySpec(k, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            cipher.doFinal(in, in_off, length, out, out_off);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even when the cipher fails, so the expanded 24-byte key copy is always wiped.
            memclr(k, 0, k.length);
        }
    }

    private static final int AES_BLOCK_SIZE = 16;

    /**
     * CBC with an all-zero IV, so a single block equals plain ECB encryption. With NoPadding,
     * length must be a multiple of 16, or an exception is thrown.
     */
    private static void encryptAES(byte[] out, int out_off, byte[] in, int in_off, int length, byte[] key)
    {
        try
        {
            SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(new byte[AES_BLOCK_SIZE]));
            cipher.doFinal(in, in_off, length, out, out_off);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns 16 bytes: the 64-bit CMAC subkey K1 in bytes 0..7 and K2 in bytes 8..15, both
     * derived from TDEA encryption of a zero block.
     */
    private static byte[] deriveCMACSubkey(byte[] key_encryption_key)
    {
        byte[] buffer = new byte[16];
        byte[] cmac_subkey_k1 = new byte[16];

        // buffer is freshly zeroed, so this encrypts an all-zero 8-byte block in place.
        encrypt3DES(buffer, 0, buffer, 0, 8, key_encryption_key, 0);

        // The top bit is tested before memshl1 discards it; when set, 0x1B (the 64-bit reduction
        // constant) is XORed into the last byte.
        if ((buffer[0] & 0x80) != 0)
        {

            memshl1(buffer, 0, 8);
            buffer[7] ^= 0x1B;
        }
        else
            memshl1(buffer, 0, 8);

        // K2 is made by doubling a copy of K1, so K1 stays intact in bytes 0..7.
        memcpy(buffer, 8, buffer, 0, 8);

        if ((buffer[8] & 0x80) != 0)
        {

            memshl1(buffer, 8, 8);
            buffer[15] ^= 0x1B;
        }
        else
            memshl1(buffer, 8, 8);

        memcpy(cmac_subkey_k1, 0, buffer, 0, 16);
        return cmac_subkey_k1;
    }

    /**
     * Builds a 24-byte TDEA key from three parts for a three-key KEK. usage is 0x00 for encryption
     * and 0x01 for MAC.
     */
    private static byte[] deriveKey3TDEA(byte[] key_encryption_key, int usage)
    {
        // Only K1, the first 8 bytes of the subkey, is used as the base for each part.
        byte[] cmac_subkey = deriveCMACSubkey(key_encryption_key);
        byte[] derived_key = new byte[24];

        for (int i = 0; i < 3; i++)
        {
            memcpy(derived_key, i * 8, cmac_subkey, 0, 8);
            // Part i gets counter i + 1 in its first byte, so with i = 2 byte 16 is XORed with
            // 0x03. Usage goes into byte 2 of each part, and bytes 5 and 7 get fixed values.
            derived_key[i * 8] ^= (byte) (i + 1);
            derived_key[i * 8 + 2] ^= (byte) usage;
            derived_key[i * 8 + 5] ^= 0x01;
            derived_key[i * 8 + 7] ^= (byte) 0xC0;
            // Each 8-byte part is encrypted in place under the full 24-byte KEK.
            encrypt3DES(derived_key, i * 8, derived_key, i * 8, 8, key_encryption_key, 0);
        }

        memclr(cmac_subkey, 0, cmac_subkey.length);
        return derived_key;
    }

    /**
     * For a two-key KEK, builds a 16-byte TDEA key from two halves. Each half is K1 XOR a fixed pattern, encrypted
     * once under the KEK, and the patterns differ only in their first byte, 0x01 or 0x02.
     */
    private static byte[] deriveKeyBlockEncryptionKey(byte[] key_encryption_key)
    {
        // A KEK of 24 or more bytes is taken as three-key and gets the 24-byte derivation.
        // Anything shorter yields a 16-byte key.
        if (key_encryption_key.length >= 24)
            return deriveKey3TDEA(key_encryption_key, 0x00);

        byte[] key_block_encryption_key = deriveCMACSubkey(key_encryption_key);

        // K1 is copied over K2 before the first half is encrypted in place, so both halves start
        // from unencrypted K1.
        memcpy(key_block_encryption_key, 8, key_block_encryption_key, 0, 8);
        key_block_encryption_key[0] ^= 0x01;
        key_block_encryption_key[7] ^= 0x80;

        encrypt3DES(key_block_encryption_key, 0, key_block_encryption_key, 0, 8, key_encryption_key, 0);

        // Second half: K1 with counter 0x02 in its first byte and the same 0x80 in its last,
        // encrypted separately.
        key_block_encryption_key[8] = (byte) (0x02 ^ key_block_encryption_key[8]);
        key_block_encryption_key[15] = (byte) (0x80 ^ key_block_encryption_key[15]);

        encrypt3DES(key_block_encryption_key, 8, key_block_encryption_key, 8, 8, key_encryption_key, 0);
        return key_block_encryption_key;
    }

    /**
     * Same scheme as the encryption key, with one more XOR of 0x01 into byte 2 of each half. That
     * byte separates MAC keys from encryption keys.
     */
    private static byte[] deriveKeyBlockMACKey(byte[] key_encryption_key)
    {
        if (key_encryption_key.length >= 24)
            return deriveKey3TDEA(key_encryption_key, 0x01);

        byte[] key_block_mac_key = deriveCMACSubkey(key_encryption_key);

        // Copy before the in-place encryption below, as in the encryption-key path.
        memcpy(key_block_mac_key, 8, key_block_mac_key, 0, 8);
        key_block_mac_key[0] ^= 0x01;
        key_block_mac_key[2] ^= 0x01;
        key_block_mac_key[7] ^= 0x80;

        encrypt3DES(key_block_mac_key, 0, key_block_mac_key, 0, 8, key_encryption_key, 0);

        key_block_mac_key[8] = (byte) (0x02 ^ key_block_mac_key[8]);
        key_block_mac_key[10] ^= 0x01;
        key_block_mac_key[15] = (byte) (0x80 ^ key_block_mac_key[15]);

        encrypt3DES(key_block_mac_key, 8, key_block_mac_key, 8, 8, key_encryption_key, 0);
        return key_block_mac_key;
    }

    /**
     * CMAC-style AES derivation. The zero block is encrypted under the KEK and doubled twice, and
     * that value is XORed into each 16-byte derivation block before encrypting it. The two
     * encrypted blocks are joined into a 32-byte key, whatever the KEK length.
     */
    private static byte[] deriveKeyBlockEncryptionKeyAES(byte[] key_encryption_key)
    {
        byte[] derivation_data_1 = { 0x01, 0x00, 0x00, 0x00, 0x00, 0x04, 0x01, 0x00, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        byte[] derivation_data_2 = { 0x02, 0x00, 0x00, 0x00, 0x00, 0x04, 0x01, 0x00, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

        byte[] temp = new byte[16];

        encryptAES(temp, 0, temp, 0, temp.length, key_encryption_key);
        // Doubling twice gives the second CMAC subkey.
        temp = doubleSubKey(doubleSubKey(temp));

        byte[] x1 = new byte[16];
        memcpy(x1, 0, derivation_data_1, 0, 16);
        memxor(x1, 0, temp, 0, temp.length);

        byte[] r1 = new byte[16];
        encryptAES(r1, 0, x1, 0, r1.length, key_encryption_key);

        byte[] x2 = new byte[16];
        memcpy(x2, 0, derivation_data_2, 0, 16);
        memxor(x2, 0, temp, 0, temp.length);

        byte[] r2 = new byte[16];
        encryptAES(r2, 0, x2, 0, r2.length, key_encryption_key);

        // r1 fills bytes 0..15 and r2 bytes 16..31.
        byte[] k1 = new byte[32];
        System.arraycopy(r1, 0, k1, 0, r1.length);
        System.arraycopy(r2, 0, k1, r1.length, r2.length);

        return k1;
    }

    /**
     * Same computation as the AES encryption-key derivation. Its derivation blocks differ from
     * those only in byte 2, which is 0x01 here.
     */
    private static byte[] deriveKeyBlockAuthenticationKeyAES(byte[] key_encryption_key)
    {
        byte[] derivation_data_1 = { 0x01, 0x00, 0x01, 0x00, 0x00, 0x04, 0x01, 0x00, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        byte[] derivation_data_2 = { 0x02, 0x00, 0x01, 0x00, 0x00, 0x04, 0x01, 0x00, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

        byte[] temp = new byte[16];

        encryptAES(temp, 0, temp, 0, temp.length, key_encryption_key);
        temp = doubleSubKey(doubleSubKey(temp));

        byte[] x1 = new byte[16];
        memcpy(x1, 0, derivation_data_1, 0, 16);
        memxor(x1, 0, temp, 0, temp.length);

        byte[] r1 = new byte[16];
        encryptAES(r1, 0, x1, 0, r1.length, key_encryption_key);

        byte[] x2 = new byte[16];
        memcpy(x2, 0, derivation_data_2, 0, 16);
        memxor(x2, 0, temp, 0, temp.length);

        byte[] r2 = new byte[16];
        encryptAES(r2, 0, x2, 0, r2.length, key_encryption_key);

        byte[] k1 = new byte[32];
        System.arraycopy(r1, 0, k1, 0, r1.length);
        System.arraycopy(r2, 0, k1, r1.length, r2.length);

        return k1;
    }

    /**
     * TDEA CMAC with an 8-byte result. Blocks are XORed into the running value and encrypted under
     * the MAC key, starting from zero, and the last block also gets K1 XORed in. With 40 bytes
     * there are five rounds, and K1 enters only in the fifth.
     */
    private static byte[] calculateMAC(byte[] key_block_mac_key, byte[] data, int offset, int length)
    {
        byte[] cmac_subkey_k1 = deriveCMACSubkey(key_block_mac_key);

        byte[] message_authentication_code = new byte[8];
        /* Perform chaining operations on the Blocks */

        int src_idx = offset;
        int src_rem = length;

        // src_rem goes down by 8 each round, so the loop runs ceil(length / 8) times.
        while (src_rem > 0)
        {
            if (src_rem > 8)
            {
                memxor(message_authentication_code, 0, data, src_idx, Math.min(src_rem, 8));
            }
            else
            {
                // Only the final block takes the subkey. A short final block XORs just its src_rem
                // bytes, with no padding added.
                memxor(message_authentication_code, 0, data, src_idx, Math.min(src_rem, 8));
                memxor(message_authentication_code, 0, cmac_subkey_k1, 0, 8);
            }
            src_idx += 8;
            src_rem -= 8;
            encrypt3DES(message_authentication_code, 0, message_authentication_code, 0, 8, key_block_mac_key, 0);
        }

        return message_authentication_code;
    }

    /**
     * AES CMAC over header followed by payload, returning all 16 bytes. Padded input uses the
     * doubled-twice subkey, and input that is already a whole number of blocks uses the
     * once-doubled subkey.
     */
    private static byte[] calculateMACAES(byte[] key_block_mac_key, byte[] header, byte[] payload)
    {
        byte[] iv = new byte[16];
        byte[] buffer = new byte[16];
        byte[] rdbuf = new byte[header.length + payload.length];
        byte[] padding = { (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

        System.arraycopy(header, 0, rdbuf, 0, header.length);
        System.arraycopy(payload, 0, rdbuf, header.length, payload.length);

        byte[] cmac_subkey = new byte[16];
        encryptAES(cmac_subkey, 0, cmac_subkey, 0, cmac_subkey.length, key_block_mac_key);
        cmac_subkey = doubleSubKey(cmac_subkey);
        // Example: a 16-byte header plus a 32-byte payload is 48 bytes, a multiple of 16, so the
        // once-doubled subkey is kept.
        cmac_subkey = ((rdbuf.length % 16) == 0) ? cmac_subkey : doubleSubKey(cmac_subkey);

        // Pads with 0x80 and zeros to the next multiple of 16. A length of 50 gets 14 pad bytes to
        // reach 64, and a multiple of 16 gets none.
        byte[] temp = new byte[rdbuf.length + ((16 - rdbuf.length % 16) % 16)];
        System.arraycopy(rdbuf, 0, temp, 0, rdbuf.length);
        System.arraycopy(padding, 0, temp, rdbuf.length, ((16 - rdbuf.length % 16) % 16));

        rdbuf = temp;

        // The first and last blocks are handled outside the loop, so the input must hold at least
        // two blocks.
        int v = rdbuf.length / 16;
        int src_desp = 0;

        byte[] b = new byte[16];
        System.arraycopy(rdbuf, 0, b, 0, 16);
        src_desp += 16;

        byte[] y = new byte[16];
        memcpy(y, 0, b, 0, 16);
        memxor(y, 0, iv, 0, 16);

        byte[] x = new byte[16];
        encryptAES(x, 0, y, 0, 16, key_block_mac_key);

        // CBC over the middle v - 2 blocks; with 48 bytes (v = 3) this runs once.
        for (int i = 0; i < v - 2; i++)
        {
            System.arraycopy(rdbuf, src_desp, b, 0, 16);
            src_desp += 16;

            memxor(x, 0, b, 0, 16);
            encryptAES(x, 0, x, 0, 16, key_block_mac_key);
        }

        // The subkey XORed with the running CBC value gives the mask for the last block.
        byte[] z = new byte[cmac_subkey.length];
        memcpy(z, 0, cmac_subkey, 0, cmac_subkey.length);
        memxor(z, 0, x, 0, 16);

        // src_desp now points at the last block.
        System.arraycopy(rdbuf, src_desp, b, 0, 16);

        byte[] full_mac = new byte[16];
        memcpy(full_mac, 0, b, 0, 16);
        memxor(full_mac, 0, z, 0, z.length);

        byte[] cmac = new byte[16];
        encryptAES(cmac, 0, full_mac, 0, 16, key_block_mac_key);

        return cmac;
    }

    /**
     * TDEA CBC encryption of length bytes (a multiple of 8) with the 8-byte MAC as IV. Each
     * ciphertext block is written to encrypted_data and then used as the chaining value for the
     * next block.
     */
    private static void encryptData(byte[] message_authentication_code, byte[] encrypted_data, int encrypted_data_offset, byte[] data, int data_offset, int length, byte[] key_block_encryption_key,
            int key_block_encryption_key_offset)
    {
        int i;
        for (i = 0; i < length; i += 8)
        {
            // Later blocks chain from the ciphertext block just written 8 bytes earlier in the
            // output.
            if (i > 0)
            {
                memcpy(encrypted_data, encrypted_data_offset + i, encrypted_data, encrypted_data_offset + i - 8, 8);
                memxor(encrypted_data, encrypted_data_offset + i, data, data_offset + i, 8);
            }
            else
            {
                // The first block chains from the MAC, so the MAC works as the IV.
                memcpy(encrypted_data, encrypted_data_offset + i, message_authentication_code, 0, 8);
                memxor(encrypted_data, encrypted_data_offset + i, data, data_offset + i, 8);
            }

            encrypt3DES(encrypted_data, encrypted_data_offset + i, encrypted_data, encrypted_data_offset + i, 8, key_block_encryption_key, key_block_encryption_key_offset);
        }
    }

    /**
     * Returns the version 'B' block as ASCII bytes. key_usage_code and key_version_number need two
     * characters each, and algorithm, mode_of_use and exportability need one. optional_blocks
     * holds raw bytes that are written as a single hex-encoded optional block.
     */
    public static byte[] create(byte[] key_encryption_key, final String key_usage_code, final String algorithm, final String mode_of_use, final String key_version_number,
            final String exportability, byte[] key, final byte[] optional_blocks)
    {
        byte[] s = null;

        if (optional_blocks != null)
        {
            // 16 header + hex of the 2 + key.length + 6 encrypted bytes + 16 hex of the MAC; a
            // 16-byte key gives 16 + 48 + 16 = 80. The optional block adds 4 + 2 * n for n data
            // bytes, matching its length digits below.
            s = new byte[52 + key.length * 2 + optional_blocks.length * 2];
        }
        else
        {
            // 16 header + 2 * (2 + key.length + 6) hex + 16 MAC hex; a 16-byte key gives 80.
            s = new byte[48 + key.length * 2];
        }

        s[0] = (byte) 'B';
        // Digits 1..4 hold the total length in decimal, e.g. 80 becomes "0080".
        s[1] = (byte) ((s.length / 1000) % 10 + 0x30);
        s[2] = (byte) ((s.length / 100) % 10 + 0x30);
        s[3] = (byte) ((s.length / 10) % 10 + 0x30);
        s[4] = (byte) ((s.length % 10) + 0x30);
        s[5] = (byte) key_usage_code.charAt(0);
        s[6] = (byte) key_usage_code.charAt(1);
        s[7] = (byte) algorithm.charAt(0);
        s[8] = (byte) mode_of_use.charAt(0);
        s[9] = (byte) key_version_number.charAt(0);
        s[10] = (byte) key_version_number.charAt(1);
        s[11] = (byte) exportability.charAt(0);

        int s_idx = 12;

        if (optional_blocks != null)
        {
            // Header bytes 12..15 become ASCII "0100" when there is an optional block and "0000"
            // without one.
            s[s_idx++] = (byte) 0x30;
            s[s_idx++] = (byte) 0x31;
            s[s_idx++] = (byte) 0x30;
            s[s_idx++] = (byte) 0x30;

            // ASCII "20" then the length as two hex digits, 4 + 2n for n bytes
            // of optional data.
            s[s_idx++] = (byte) 0x32;
            s[s_idx++] = (byte) 0x30;
            s[s_idx++] = (byte) "0123456789ABCDEF".charAt(((optional_blocks.length * 2 + 4) >> 4) & 0x0F);
            s[s_idx++] = (byte) "0123456789ABCDEF".charAt((optional_blocks.length * 2 + 4) & 0x0F);

            // Each optional byte becomes two hex characters, e.g. 0x5A becomes "5A".
            for (byte c : optional_blocks)
            {
                s[s_idx++] = (byte) "0123456789ABCDEF".charAt((0xFF & c) >> 4);
                s[s_idx++] = (byte) "0123456789ABCDEF".charAt(c & 0x0F);
            }
        }
        else
        {
            s[s_idx++] = (byte) 0x30;
            s[s_idx++] = (byte) 0x30;
            s[s_idx++] = (byte) 0x30;
            s[s_idx++] = (byte) 0x30;
        }

        // Key length in bits as two big-endian bytes: 16 bytes gives 128, written 0x00 0x80.
        s[s_idx++] = (byte) ((key.length * 8) / 256);
        s[s_idx++] = (byte) ((key.length * 8) % 256);

        for (byte c : key)
            s[s_idx++] = c;

        // Each pad byte is in 1..255 and never zero. The pad makes 2 + 16 + 6 = 24 bytes, three
        // whole 8-byte blocks (2 + 24 + 6 = 32, four, for a 24-byte key).
        s[s_idx] = (byte) (255.0 * Math.random() + 1.0);
        // s_idx is not advanced past the pad, so s_idx + 6 marks the end of the plaintext.
        s[s_idx + 1] = (byte) (255.0 * Math.random() + 1.0);
        s[s_idx + 2] = (byte) (255.0 * Math.random() + 1.0);
        s[s_idx + 3] = (byte) (255.0 * Math.random() + 1.0);
        s[s_idx + 4] = (byte) (255.0 * Math.random() + 1.0);
        s[s_idx + 5] = (byte) (255.0 * Math.random() + 1.0);

        // Both derived keys depend only on the KEK and are wiped right after encryption.
        byte[] key_block_encryption_key = deriveKeyBlockEncryptionKey(key_encryption_key);
        byte[] key_block_mac_key = deriveKeyBlockMACKey(key_encryption_key);
        // The MAC covers the ASCII header and the binary plaintext, everything written so far.
        // With no optional block and a 16-byte key that is 16 + 24 = 40 bytes.
        byte[] message_authentication_code = calculateMAC(key_block_mac_key, s, 0, s_idx + 6);
        // Encrypts the key.length + 8 bytes that start at the length field into the last ones of
        // s. For 80 bytes that is 16..39 into 56..79, so the two ranges do not overlap.
        encryptData(message_authentication_code, s, s.length - key.length - 8, s, s_idx - key.length - 2, key.length + 8, key_block_encryption_key, 0);
        memclr(key_block_encryption_key, 0, key_block_encryption_key.length);
        memclr(key_block_mac_key, 0, key_block_mac_key.length);

        // Rewinds s_idx to the start of the length field, where the hex expansion begins.
        s_idx -= key.length + 2;
        // The ciphertext sits in the last key.length + 8 bytes, and each byte is read before the
        // hex written from the length field reaches it, so the expansion can run in place. With 80
        // bytes, hex fills 16..63 while bytes 56..79 are read, and no unread byte is overwritten.
        for (int i = 0; i < key.length + 8; i++)
        {
            s[s_idx++] = (byte) "0123456789ABCDEF".charAt((0xFF & s[s.length - key.length - 8 + i]) >> 4);
            s[s_idx++] = (byte) "0123456789ABCDEF".charAt(s[s.length - key.length - 8 + i] & 0x0F);
        }

        // The 8-byte MAC becomes the last 16 characters of the block.
        for (byte c : message_authentication_code)
        {
            s[s_idx++] = (byte) "0123456789ABCDEF".charAt((0xFF & c) >> 4);
            s[s_idx++] = (byte) "0123456789ABCDEF".charAt(c & 0x0F);
        }

        return s;
    }

    /**
     * Same as the full create, without an optional block.
     */
    public static byte[] create(byte[] key_encryption_key, final String key_usage_code, final String algorithm, final String mode_of_use, final String key_version_number,
            final String exportability, byte[] key)
    {
        return create(key_encryption_key, key_usage_code, algorithm, mode_of_use, key_version_number, exportability, key, null);
    }

    /**
     * Returns the version 'D' block as ASCII bytes. The seed drives the padding, so equal inputs
     * and seed give identical output. Header argument rules match create.
     */
    public static byte[] createAES(long seed, byte[] key_encryption_key, final String key_usage_code, final String algorithm, final String mode_of_use, final String key_version_number,
            final String exportability, byte[] key, final byte[] optional_blocks)
    {
        int optional_length = 0;
        if (optional_blocks != null)
        {
            optional_length = 4 + optional_blocks.length * 2;
        }

        int padded_length = 0;
        byte[] padding = null;

        // Padding makes length + key + pad a multiple of 16: 2 + 16 + 14 = 32, 2 + 24 + 6 = 32, 2
        // + 32 + 14 = 48. padded_length is then 16 + 2 * 32 + 32 = 112, or 16 + 2 * 48 + 32 = 144,
        // plus the optional block.
        if (key.length == 16)
        {
            padded_length = optional_length + 112;
            padding = new byte[14];
        }
        else if (key.length == 24)
        {
            padded_length = optional_length + 112;
            padding = new byte[6];
        }
        else if (key.length == 32)
        {
            padded_length = optional_length + 144;
            padding = new byte[2 * 7];
        }
        else
            throw new IllegalArgumentException("Invalid key length");

        // java.util.Random is deterministic for a seed, so the padding bytes repeat for a repeated
        // seed.
        new Random(seed).nextBytes(padding);

        byte[] key_block = new byte[2 + key.length + padding.length];

        byte[] s = new byte[16 + optional_length];
        byte[] b = new byte[16];
        // Number of 16-byte plaintext blocks: 2 for 16- or 24-byte keys, 3 for 32-byte keys.
        int v = key_block.length / b.length;

        byte[] length = new byte[2];
        length[0] = (byte) ((key.length * 8) / 256);
        length[1] = (byte) ((key.length * 8) % 256);

        System.arraycopy(length, 0, key_block, 0, 2);
        System.arraycopy(key, 0, key_block, 2, key.length);
        System.arraycopy(padding, 0, key_block, 2 + key.length, padding.length);

        byte[] key_block_encrypted = new byte[key_block.length];

        // Both derived keys are 32 bytes, so the AES operations that use them run with 256-bit
        // keys.
        byte[] key_block_encryption_key = deriveKeyBlockEncryptionKeyAES(key_encryption_key);
        byte[] key_block_authentication_key = deriveKeyBlockAuthenticationKeyAES(key_encryption_key);

        // The length digits give the final output length computed above, not the length of s.
        s[0] = 'D';
        s[1] = (byte) ((padded_length / 1000) % 10 + 0x30);
        s[2] = (byte) ((padded_length / 100) % 10 + 0x30);
        s[3] = (byte) ((padded_length / 10) % 10 + 0x30);
        s[4] = (byte) ((padded_length % 10) + 0x30);
        s[5] = (byte) key_usage_code.charAt(0);
        s[6] = (byte) key_usage_code.charAt(1);
        s[7] = (byte) algorithm.charAt(0);
        s[8] = (byte) mode_of_use.charAt(0);
        s[9] = (byte) key_version_number.charAt(0);
        s[10] = (byte) key_version_number.charAt(1);
        s[11] = (byte) exportability.charAt(0);

        int s_desp = 12;

        if (optional_blocks != null)
        {
            s[s_desp++] = (byte) 0x30;
            s[s_desp++] = (byte) 0x31;
            s[s_desp++] = (byte) 0x30;
            s[s_desp++] = (byte) 0x30;

            s[s_desp++] = (byte) 0x32;
            s[s_desp++] = (byte) 0x30;
            s[s_desp++] = (byte) "0123456789ABCDEF".charAt(((optional_blocks.length * 2 + 4) >> 4) & 0x0F);
            s[s_desp++] = (byte) "0123456789ABCDEF".charAt((optional_blocks.length * 2 + 4) & 0x0F);

            for (byte c : optional_blocks)
            {
                s[s_desp++] = (byte) "0123456789ABCDEF".charAt((0xFF & c) >> 4);
                s[s_desp++] = (byte) "0123456789ABCDEF".charAt(c & 0x0F);
            }
        }
        else
        {
            s[s_desp++] = (byte) 0x30;
            s[s_desp++] = (byte) 0x30;
            s[s_desp++] = (byte) 0x30;
            s[s_desp++] = (byte) 0x30;
        }

        int key_block_encrypted_desp = 0;

        memcpy(b, 0, key_block, 0, b.length);

        // CMAC over the header s and the plaintext key block, so the header is authenticated too.
        byte[] message_authentication_code = calculateMACAES(key_block_authentication_key, s, key_block);

        // CBC encryption begins here, with the 16-byte MAC as IV for the first block.
        byte[] y = new byte[b.length];
        memcpy(y, 0, b, 0, b.length);
        memxor(y, 0, message_authentication_code, 0, message_authentication_code.length);

        byte[] m = new byte[b.length];
        encryptAES(m, 0, y, 0, m.length, key_block_encryption_key);
        System.arraycopy(m, 0, key_block_encrypted, key_block_encrypted_desp, m.length);
        key_block_encrypted_desp += m.length;

        // Each later block is XORed into the previous ciphertext held in m and encrypted, so m
        // always holds the chaining value.
        for (int i = 1; i < v; i++)
        {
            System.arraycopy(key_block, key_block_encrypted_desp, b, 0, b.length);

            memxor(m, 0, b, 0, b.length);
            encryptAES(m, 0, m, 0, m.length, key_block_encryption_key);
            System.arraycopy(m, 0, key_block_encrypted, key_block_encrypted_desp, m.length);
            key_block_encrypted_desp += m.length;
        }

        // Header, then ciphertext hex, then 32 MAC hex characters; its length equals
        // padded_length.
        byte[] result = new byte[s.length + key_block_encrypted.length * 2 + message_authentication_code.length * 2];
        System.arraycopy(s, 0, result, 0, s.length);

        int result_desp = s.length;
        for (byte c : key_block_encrypted)
        {
            result[result_desp++] = (byte) "0123456789ABCDEF".charAt((0xFF & c) >> 4);
            result[result_desp++] = (byte) "0123456789ABCDEF".charAt(c & 0x0F);
        }

        for (byte c : message_authentication_code)
        {
            result[result_desp++] = (byte) "0123456789ABCDEF".charAt((0xFF & c) >> 4);
            result[result_desp++] = (byte) "0123456789ABCDEF".charAt(c & 0x0F);
        }

        return result;
    }

    /**
     * Uses the current time in milliseconds as the padding seed.
     */
    public static byte[] createAES(byte[] key_encryption_key, final String key_usage_code, final String algorithm, final String mode_of_use, final String key_version_number,
            final String exportability, byte[] key, final byte[] optional_blocks)
    {
        return createAES(System.currentTimeMillis(), key_encryption_key, key_usage_code, algorithm, mode_of_use, key_version_number, exportability, key, optional_blocks);
    }

    /**
     * Same as the full createAES, without an optional block.
     */
    public static byte[] createAES(byte[] key_encryption_key, final String key_usage_code, final String algorithm, final String mode_of_use, final String key_version_number,
            final String exportability, byte[] key)
    {
        return createAES(key_encryption_key, key_usage_code, algorithm, mode_of_use, key_version_number, exportability, key, null);
    }

    /**
     * Returns a copy of key with derivation_data XORed over its first derivation_data.length
     * bytes. The input key is left unchanged, and derivation_data may not be longer than key.
     */
    public static byte[] deriveKey(byte[] key, byte[] derivation_data)
    {
        byte[] k = new byte[key.length];
        memcpy(k, 0, key, 0, key.length);
        memxor(k, 0, derivation_data, 0, derivation_data.length);
        return k;
    }
}
