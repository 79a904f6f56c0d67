/*
 * Checks that the app's bundled web assets still hold the exact bytes recorded in this class. A
 * static table maps Base64-encoded relative paths to SHA-256 hex strings. check walks that table:
 * it decodes each key, opens the file under www/ through the Android AssetManager, hashes the full
 * contents with getFileHash, and compares the result with the stored value. The first mismatch
 * ends the walk with an exception naming the path, and a missing or unreadable file ends it with
 * the I/O exception from the read. Only when every entry matches does check return a JSON object
 * with the entry count. The table is filled once at class initialization and is read-only
 * afterwards, so no state carries over between calls.
 */
package com.prinolix.antitampering;

import android.content.res.AssetManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Declared without an access modifier, so only code in this package can call check, and every
 * member is static, so callers use the class name directly. The anonymous HashMap subclass below
 * is created in a static context and has no enclosing instance, so the table holds no reference to
 * any AssetsIntegrity object.
 */
class AssetsIntegrity {

    /**
     * Name handed to MessageDigest.getInstance on every hash. SHA-256 yields 32-byte digests,
     * which getFileHash turns into the 64-character strings stored in the table. Switching to
     * another algorithm therefore means regenerating every value: a 20-byte algorithm would give
     * 40-character strings that can never equal the stored 64-character ones.
     */
    private static final String MESSAGE_DIGEST_ALGORITHM = "SHA-256";
    /**
     * Prefix joined to each decoded key before AssetManager.open, so every key holds a path
     * relative to this folder. For a key that decodes to a/b.txt, the asset opened is www/a/b.txt.
     * Because the trailing slash is already part of this constant, a key must not encode a leading
     * slash, or the joined name would contain a double slash.
     */
    private static final String ASSETS_BASE_PATH = "www/";
    // Keys are Base64-encoded asset paths relative to www/, values their SHA-256 hex digests
    private static final Map<String, String> assetsHashes = Collections.unmodifiableMap(
            new HashMap<String, String>(449
            ){{
                // Each put runs in an instance initializer of the anonymous HashMap, during class
                // initialization, before unmodifiableMap wraps the result, so any later put
                // through assetsHashes throws UnsupportedOperationException. The entries are
                // written in ascending order of their Base64 keys. check iterates a HashMap,
                // though, so the order in which files are hashed, and which mismatch is reported
                // first, follows the hash layout rather than this listing.
                put("M3JkcGFydHlsaWNlbnNlcy50eHQ=", "7d9a1ada02f105da7fc83c5399558dbe17282040382cd18bc71223af26240c1f");
                // This 12-character key carries no '=' padding and decodes to 12 / 4 * 3 = 9 bytes
                // of path. Its digest, beginning d245d332, is stored again under a later key, so
                // those two files must stay byte-for-byte equal for both entries to pass.
                put("Q3Jvc3Muc3Zn", "d245d332bf8359fcf5e49d52aa966a297a87cfd13f5ffee795327970553f2fa5");
                // This digest and the nine after it reappear, in the same order, under ten later
                // keys, starting with the later value that also begins 2ad58d28. Each key is
                // checked on its own, so both copies of a file must be present and identical, and
                // replacing only one copy makes check throw for that one.
                put("SW50ZXItQm9sZC50dGY=", "2ad52de4d4a176f9b9bcbfccee67873375d19fc7612d02148dd1db7da5ad3735");
                // Values are compared as strings, not as bytes. Each must be exactly the 64
                // lowercase hex characters that getFileHash produces, so an uppercase or
                // whitespace-padded copy of a correct digest still fails.
                put("SW50ZXItTGlnaHQudHRm", "26a3508404a278f05ec98d8104184b2ec037e64dd04fd658386a7babbf59e1a5");
                // A 24-character key ending in '==' decodes to 24 / 4 * 3 - 2 = 16 bytes, since
                // each trailing '=' marks one byte fewer in the last four-character group.
                put("SW50ZXItTWVkaXVtLnR0Zg==", "a0b1f949528f7a3a2d2ff3b6df67c6c1b5cb8f62a2eba6eb5e06adff2d5795f3");
                put("SW50ZXItUmVndWxhci50dGY=", "494107660981be661fd725af5304e75e3ee44d4da6cbb34f2f16eace10090444");
                put("SW50ZXItU2VtaUJvbGQudHRm", "f039474f91026de7bb2c4218205798c6d25d7817abe7e5333ed6c28a8bc07504");
                put("Tm90b1NhbnMtQm9sZC50dGY=", "f9af80dbd0e0f2b4287a736a967bafd9ca2a450b87a01cffccddaf5c55ae6ea0");
                put("Tm90b1NhbnMtSXRhbGljLnR0Zg==", "5e66ad6eba3f6eb2e5dd69045dfcb676d489bf2bef92186e4a08e1b6f77d39b6");
                put("Tm90b1NhbnMtTWVkaXVtLnR0Zg==", "a0cf3e73ac27bff9a4c22f2807c84e1eb3d0740134e84f5455b0a39c14a76e11");
                put("Tm90b1NhbnMtUmVndWxhci50dGY=", "2dd7684bad13d241a7d5737925c7251c2be0f8f7a549ed927ab6771d4b241f5c");
                put("Tm90b1NhbnMtU2VtaUJvbGQudHRm", "9d4579e5c478899b30896deb8badb7057b74afc42c7aaf0d1165fe1c501dd0d3");
                put("YXNzZXRzL2Nzcy9mb250YXdlc29tZS5jc3M=", "bad34ac9c86b1df40890c7c6ac55b0934a056af2c8c48973a7f15bd66ff75da6");
                put("YXNzZXRzL2Nzcy9tYXRlcmlhbC1pY29uLmNzcw==", "c953723e0d0cd7b451b5d82c0578399a0ccd27cd89b04102cfe72b567859bc3c");
                put("YXNzZXRzL2Nzcy9zb2xpZC5jc3M=", "6ed66d5c2877e22c7e867f2c031cf6e8bcfbf58cdfc510a06fc730df8c7c222c");
                // First of the ten entries whose values repeat earlier ones (2ad58d28 here). A
                // HashMap allows equal values under different keys, so both entries survive, and
                // both files are opened and hashed on every call to check.
                put("YXNzZXRzL2ZvbnRzL0ludGVyLUJvbGQudHRm", "2ad52de4d4a176f9b9bcbfccee67873375d19fc7612d02148dd1db7da5ad3735");
                put("YXNzZXRzL2ZvbnRzL0ludGVyLUxpZ2h0LnR0Zg==", "26a3508404a278f05ec98d8104184b2ec037e64dd04fd658386a7babbf59e1a5");
                put("YXNzZXRzL2ZvbnRzL0ludGVyLU1lZGl1bS50dGY=", "a0b1f949528f7a3a2d2ff3b6df67c6c1b5cb8f62a2eba6eb5e06adff2d5795f3");
                put("YXNzZXRzL2ZvbnRzL0ludGVyLVJlZ3VsYXIudHRm", "494107660981be661fd725af5304e75e3ee44d4da6cbb34f2f16eace10090444");
                put("YXNzZXRzL2ZvbnRzL0ludGVyLVNlbWlCb2xkLnR0Zg==", "f039474f91026de7bb2c4218205798c6d25d7817abe7e5333ed6c28a8bc07504");
                put("YXNzZXRzL2ZvbnRzL05vdG9TYW5zLUJvbGQudHRm", "f9af80dbd0e0f2b4287a736a967bafd9ca2a450b87a01cffccddaf5c55ae6ea0");
                put("YXNzZXRzL2ZvbnRzL05vdG9TYW5zLUl0YWxpYy50dGY=", "5e66ad6eba3f6eb2e5dd69045dfcb676d489bf2bef92186e4a08e1b6f77d39b6");
                put("YXNzZXRzL2ZvbnRzL05vdG9TYW5zLU1lZGl1bS50dGY=", "a0cf3e73ac27bff9a4c22f2807c84e1eb3d0740134e84f5455b0a39c14a76e11");
                put("YXNzZXRzL2ZvbnRzL05vdG9TYW5zLVJlZ3VsYXIudHRm", "2dd7684bad13d241a7d5737925c7251c2be0f8f7a549ed927ab6771d4b241f5c");
                // Last of that repeated run (9d41b76c). Nothing in check relates one entry to
                // another, so keeping these ten values in step with their earlier twins has to be
                // done by hand whenever either file changes.
                put("YXNzZXRzL2ZvbnRzL05vdG9TYW5zLVNlbWlCb2xkLnR0Zg==", "9d4579e5c478899b30896deb8badb7057b74afc42c7aaf0d1165fe1c501dd0d3");
                put("YXNzZXRzL2ZvbnRzL2ZsVWhScTZ0elpjbFFFSi1WZGctSXVpYURzTmNJaFE4dFEud29mZjI=", "e1c9ce902bd8ed63d424d492942490142e09713b1be441aca5cae7fa511bcae5");
                put("YXNzZXRzL2ZvbnRzL2luZGV4LmNzcw==", "379f486067eb3be8398efc22a24e53287ef60e8740b11854b551d0ddf3651018");
                put("YXNzZXRzL2kxOG4vZW4uanNvbg==", "6f472ad0c414872d5800a92b20a47d5fb9a5a7b9657dc85183f99d36ebf04a50");
                put("YXNzZXRzL2kxOG4vdmkuanNvbg==", "74223e73f889122e0d108bf5cbce64dd683fdae312a3378d182e25ceb6fe087b");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L0lOQ09NRV9Mb2dvLnBuZw==", "d18d07da44ae7b537c9b499aa42f17998120479c0fcb9612d68d9e3f3df5450f");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L1JlcXVlc3RDQ3Bpbi5zdmc=", "4d26a909a512e544192e43754cb094bfafa0ab541e69c20b127d59230fd428ac");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L1NHMk1ZLnN2Zw==", "0437b831d22d1a2b6060cd84c7125fb6c1692f84f15c1b9e3e7d87d089794c13");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2FjY291bnQtaW5mb3JtYXRpb24uc3Zn", "18dd16d9062a1184563fa0a0689c8a2f00e39f8c9fbdd9c11a2f307ddfd0a00e");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2FkZF9wbHVzLnN2Zw==", "3987dff8320d8b0bea8d891676247f3ec2ac208ebb11d0e109c3dd9093b22d75");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2FpYV9kZXRhaWxzX2xvZ28ucG5n", "cf6f9a819da7f66054cefc99d350a930e84f1c85b23cffee57bde7b12b777f2a");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2FpYV9sb2dvLnBuZw==", "e88fbdc4f72cc1faf2a0f89eacdf26e5fc5d36d1aa343384bafcd2375ce2b356");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2F2aXZhX2RldGFpbHNfbG9nby5wbmc=", "a89787ccfb802a09f68bf68addbb1dba9ef37855788e9f4b1c42ae15f970577e");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2F2aXZhX2RldGFpbHNfbG9nby5zdmc=", "48bf7ee816c79bf42ce89b1bb51501b3c3813987ce2cfe2fb09814764c018943");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2F2aXZhX2xvZ28uanBn", "15aaadc6bb28d55c1365352dd48ac73cf80c7a03e9626bedb0fe7e363b978745");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2JpbGxQYXltZW50LnN2Zw==", "1db7bbd0424d6eee7660839e4e8e471826e5bcef84d9ef30232595890e7b0f21");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2NhbF9hcnJvdy5zdmc=", "1e70cbfbed21894258ca4ce0dbdab7eec72e54d864969757dbcd2fab6506313b");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2NhbF9hcnJvd19hY3RpdmUuc3Zn", "c6321280e02a5f2ba82e7ef2aafb26770c02b860d19f4e052a0e7b8a08b266ff");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2NpbWJfYXdzbV9tYXN0ZXJjYXJkX2xvZ28ucG5n", "a13f7e9d7059f68e3b7d85dcfdaceccce6c074648daa2cf80c0cab499c06ffb0");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2NpbWJfcGxhdGludW1fbWFzdGVyY2FyZF9sb2dvLnBuZw==", "885a0a0511d2777b995c36b280b94b5e69d8608e901fef5b912a00bdb9745edd");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2NpbWJfdmlzYV9pbmZpbml0ZV9sb2dvLnBuZw==", "2b78c07599a91811a121c40e99fcab181bb2493e9883afff0e30f225a98798a0");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2NpbWJfdmlzYV9zaWduYXR1cmVfbG9nby5wbmc=", "e14b4a4550ef502d3a453e791696fc9f76bca1632a7a3cae86f7c07eb416dc29");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2NpbWJfd29ybGRfbWFzdGVyY2FyZF9sb2dvLnBuZw==", "62d5dc52611dcd3109584f170b4560842644e7cda4a88ef2b0f5d4be3cc9c138");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2NyZWRpdC1jYXJkLWluZm9ybWF0aW9uLnN2Zw==", "6528bfbc172d766d0c77d0fcf337396998f468cd78a92894793a38454969906c");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2RlbGV0ZS5zdmc=", "b3c6f39f5cd5c25955d768ff47798dc1a150555dd6e33949e5cdb2849ebf8572");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2VtcHR5X2FjY291bnQuc3Zn", "0d26080141889a8e7452028aca0093d3f24a93bd2361e3d45d1a2f55e6e3bc5d");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2VtcHR5X2ljb24uc3Zn", "29d6942c08409bd78c782216c1a3680b5b8d5859a1be2b4bd00631d3ba846b1b");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2ljSGlzdG9yeS5zdmc=", "6f26ab6a6ded1672afc4b94e4eb1ec3b381631a62ec989c4ab0024269ed4e2a3");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L2xvYWRfcHJldmlvdXNfbW9udGguc3Zn", "7cd6758b207ec670ce269f79c2e4d0f6ca999b0b4be4d297ba85ba2d71f3964d");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L25ld19iaWxsZXIuc3Zn", "2e85264fd4ebebc0c4c0e68c7d61fe87da3789f146f5735a37a42c596a85a788");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L25ld19jYy5zdmc=", "a899cd78b73d986f3ffb2a471d1d62f25f37651898167a008a49f6a37f995f07");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L25vLXRyYW5zYWN0aW9ucy5zdmc=", "6f094fb2877dda1f3a462ff4276f1b8ff5ece3eb3b4b73b392fc7ce736009111");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L250dWNfZGV0YWlsc19sb2dvLnBuZw==", "fb320a0e56eecd9a5a1283591d87159bf2b48902300e796927b45f167aa9a7a2");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L250dWNfbG9nby5wbmc=", "e248a695cfd999f597ac8ec826a4cd509210dec172f72f24148f42efc39ede50");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfYWN0aXZhdGVfY2Nfb3ZlcnNlYXMuc3Zn", "ba355414ea9d978e01aaeea994e09d2249b73ca100b62b8e62a7c460bb4923a3");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfcGF5X2JpbGwuc3Zn", "cfa6069ccea6d740a0881878d24e9d41926395effed155aaccfb19fafb475b76");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfcGF5X2NyZWRpdF9jYXJkLnN2Zw==", "df18afe0ae8cadb5373f58e1c9380e4a587479d69724a9852d7c2e0d678f9229");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfcGxhY2VfZml4ZWRfZGVwb3NpdC5zdmc=", "751d0d2f1e15f07a1705776fedb8c3e051900bdda3aed28bbb7cd73713cc78d1");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfcmVwb3J0X2xvc3Quc3Zn", "be7655c61afd2cfb16488d4a20b16409564f9bc8fcaff63c144c5b97072b5ef2");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfcmVxdWVzdF9waW4uc3Zn", "687c681c092f0e21e4a4437f6bf2a3ce8435fced58b0105a6023db4219019b63");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfc2V0dGluZ19hbGVydC5zdmc=", "59d7c84b60fc978bf192d3bdbd39e541044b814f9ba9219c55bc76015859070b");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfdG9fb3RoZXJfc2cuc3Zn", "5158b10ba8d9068fd8eb7194db0976866f127cbce4a486d39cddd945a996b761");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfdG9fb3duX215LnN2Zw==", "9b52001e25d41c0f846f53abb10e428b780e19fc30965517451168e11f3207d0");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfdG9fb3duX3NnLnN2Zw==", "6b72c2bf73191abd189366316fbc39de1c7c3d461c5e827927b36ec94993e11f");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3F1aWNrX2xpbmtfdXBkYXRlX2ZkX21hdHVyaXR5LnN2Zw==", "1d2684d8841377c82b9363b6447c7fd789e1db05fa3a865a6d3dc299da287c6d");
                // Digest 103350a8 is stored again under a short key near the end of the table. If
                // this file changes, only the value here must change; the other value changes only
                // if its own file changes.
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3JpZ2h0LnN2Zw==", "103350a8347d60379c685db10e7b4d890a04ecd3cb8c337effc9937d89deade1");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3RtbHNfZGV0YWlsc19sb2dvLnBuZw==", "ef3dfba0fc7a7b8e3fa71c8e8fbf1689d0171227e1282eed6148d89269a3e884");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3RtbHNfbG9nby5wbmc=", "608022224185ca86d5e89b6efdca25bb5ed5173742e37bc3b58cedb46f4c4be0");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3RyYW5zZmVyTG9jYWxseS5zdmc=", "283e86c22bd578075393e453e8aa0e053f4660e8dbf9a0a5fbb410429fbc6d57");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3R3by10aWxlcy5zdmc=", "0499e65f53e9b098e81986c198235a57dc1be1b8c61079e63ae617a2cb59f535");
                put("YXNzZXRzL2ltYWdlcy9hY2NvdW50L3Zpc2EtcGxhdGludW0uc3Zn", "d5d42d81ba710e08a8dd178fa5807eb74d008fc4e9f6f4f038e5ed4259060ffd");
                put("YXNzZXRzL2ltYWdlcy9hcHBseS1jYXJkL1N0YXJTYXZlci1pLnN2Zw==", "440e239dd8f1ba75cdfc87853c956d5954b8e2fdeb86e32d0db6426e3d96b87f");
                put("YXNzZXRzL2ltYWdlcy9hcHBseS1jYXJkL2NpbWJfdmlzYV9pbmZpbmF0ZS5zdmc=", "291257d8c3c4e941756c6d1195325a60d019060069a4d404b5fa1a31f8b7a6d8");
                put("YXNzZXRzL2ltYWdlcy9hcHBseS1jYXJkL2NpbWJfdmlzYV9zaWduYXR1cmUuc3Zn", "f9e53c1fb112b69f2369e9b3ddf5e5783da666236a8c22f3d77f7d4e98d79aa8");
                put("YXNzZXRzL2ltYWdlcy9hcHBseS1jYXJkL2NpbWJfd29ybGRfbWFzdGVyY2FyZC5zdmc=", "c0d5b51aba5cfd4efebc96b7723c3880183aefdaf2c3df3da8d75c1330b8d81e");
                // Digest 1fa0fdd1 also belongs to a later, shorter key. The table may repeat a
                // value, but each key must be unique, because a repeated key passed to put
                // replaces the earlier entry and lowers the count that check reports.
                put("YXNzZXRzL2ltYWdlcy9iYWNrLnN2Zw==", "1fa0fdd1cc7327fad2b6b1f50d72ece7dabd1e0399367bf22374523ec0744208");
                put("YXNzZXRzL2ltYWdlcy9iaWxsX3BheW1lbnRfaWNvbi5wbmc=", "72440b7d26b912170f70ebf4e339af7e7c37f70b491421e9a2cb6364aa50443b");
                put("YXNzZXRzL2ltYWdlcy9iaW9tZXRyaWMvYmlvbWV0cmljX3NldHVwLnBuZw==", "01e9cbbb1da1477668775cc46f7a5163e5655ae6dd3fc920d31500cd4ade8d73");
                put("YXNzZXRzL2ltYWdlcy9jYWxhbmRlci5zdmc=", "1760657869e6ee2ec35504c75055aba2253b3674bf2c6ebddf99cdcf1a15488a");
                put("YXNzZXRzL2ltYWdlcy9jYW1lcmEuc3Zn", "01b73224237948c2e4db2204df279dd121a7d32f6e56dc294a216512a2e01377");
                put("YXNzZXRzL2ltYWdlcy9jbG9zZS5zdmc=", "5d5545c0c73342d60d562792994aa2de2040128c8fd1dcf5dd827c4c279f478a");
                put("YXNzZXRzL2ltYWdlcy9jdXJyZW5jeV9jb252ZXJ0ZXJfaWNvbi5wbmc=", "7bdb80ab31915b53b77c06bc1007665387d9db6b8baa444c4a1bc0893a957fb5");
                // 2b4f645d recurs for a later key. A change to either of these two files must be
                // matched by a change to that file's own value, while the other entry keeps
                // passing as long as its file is untouched.
                put("YXNzZXRzL2ltYWdlcy9kZWxldGUuc3Zn", "2b4a14cef9f47e46c01db20590541bbbd349285a854db1c467d50b6483275d81");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL0luZm9ybWF0aW9uLnN2Zw==", "ec39437680fadfe5d52dde1ffce4eb102f672a0233bc1966151adaf3c9ee75ec");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2RpZ2l0YWxfdG9rZW4uc3Zn", "fabaca0eebe106075817fb8d5f5b18a528f572dbc2a13c88579f10667e38f8c1");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2RpZ2l0YWxfdG9rZW4yLnN2Zw==", "8ab4283f62d0a6fb2b59986ed026396b95f363f082a24734e5ab523eefc40b8a");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2RpZ2l0YWxfdG9rZW5fZGlzYWJsZS5zdmc=", "d42726cc3323dc1f14f005739737e8dba4dd74eafeea3c6e88eddd78236b247b");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2RpZ2l0YWxfdG9rZW5fZW5hYmxlZC5zdmc=", "ea3abc4dff74c2f482093cd357ff83b9e3ce6a34698b8002f6ef149edddab3c4");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2RpZ2l0YWxfdG9rZW5fZXJyb3Iuc3Zn", "c113a865cbf50e1b30f9cd8b2131af96e8a3141297441a6eb1ca5377cfa3b074");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2RpZ2l0YWxfdG9rZW5fb2suc3Zn", "3672265d1296b60d56b1dc47a44e18f7eb47f8920472ea937cdab84d6ad08a3f");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2RpZ2l0YWxfdG9rZW5fb2syLnN2Zw==", "7e36a2a5b91c3a8a7fe843565571589f2fab33b6ad392fb9581082715805ce66");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2RpZ2l0YWxfdG9rZW5fd2FybmluZy5zdmc=", "d07c33d3d4b2c7183590e6db46047684c03075f8b8c461484173921b9c6c9dc5");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL2VuYWJsZWRfYW5kX3VubG9ja2VkLnN2Zw==", "ebd44b15cdc0314e361b21dc68c83a0f1bf65bd575c25c6f7680017da6f2b3ad");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL3NldF91cF9kaWdpdGFsX3Rva2VuLnN2Zw==", "3564010c45fec8ef01a9eb42df7e300607381516e57bae5bfa1e609f89b132ff");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL3N1Y2Nlc3MucG5n", "e1080bd68b5b2d3eadaf009ce9a7fc4630cb9087fd2d18734925cde6f1e4c5f8");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL3N1Y2Nlc3Muc3Zn", "75303adef0877283abc92356ac86c5fd8fc66b55e64ba3d0006a7a782857c4c0");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL3VubG9ja19kaWdpdGFsX3Rva2VuX3Bpbi5zdmc=", "9e8c44fb6606fdebcadb2e55f27c388ae8c480df9074dc9689d6b83224e75422");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL3Vuc3VjY2Vzc2Z1bC5wbmc=", "070b7e4cdd46e7e902892f98420c277d930d60aaf83a1943804f3851356fa831");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL3ZlcmlmeV8yZmFfc2VjdXJpdHlfZGV2aWNlLnN2Zw==", "238c70f35b45ab4fba1fa3f6cae91295a27a88cd33f0ea357df4de57fbad18b2");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL3ZlcmlmeV8yZmFfc21zLnN2Zw==", "eb739efac41bc218354be83029a99bf498910d67e7d88ad5fb013bdd9bd93ec3");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsLXRva2VuL3doaXRlLnBuZw==", "634de1845587b60d7c22cdb7648d1a825f815a8a6d5c344425e1349b0f03d6ca");
                put("YXNzZXRzL2ltYWdlcy9kaWdpdGFsX3Rva2VuX2ljb24ucG5n", "05b7ca4a9a7280f8d544674d1d51d04ba175f780d29d2bc5f8ad96670f5b1941");
                put("YXNzZXRzL2ltYWdlcy9kb3VibGUtYXJyb3cuc3Zn", "5cd7b44ea81d720f4c6e29f285da5f08cded09e48feb76638b9c99ac9a101cf8");
                put("YXNzZXRzL2ltYWdlcy9mYXN0X3RyYW5zZmVyX2ljb24ucG5n", "4497d7cb7cc58a42bdd181678ee270bc2d5730ac3a16d9635c709debe066e1a4");
                put("YXNzZXRzL2ltYWdlcy9mYXN0c2F2ZXJfaWNvbi5wbmc=", "32443a8665acb95a5cf9a456c78bd6dd30d4de6ff1a9811fdb6cc17d477aed63");
                put("YXNzZXRzL2ltYWdlcy9mZXN0aXZlLXdhbGxwYXBlci1sb2dvLnBuZw==", "66aeb35cbc8a0159ac9e36a1fe3bdd81d32e4afaf0e66d7dc782dcbb67ec4273");
                put("YXNzZXRzL2ltYWdlcy9mZXN0aXZlLXdhbGxwYXBlci10by1yZWNlaXZlLnBuZw==", "87c193d7728b3ba804fe41305b7ccff9770bcf5bd62fc4a37ac5baf5f1572dd7");
                put("YXNzZXRzL2ltYWdlcy9mZXN0aXZlX3dhbGxwYXBlcl9kZWZhdWx0LnBuZw==", "d11ce1353baba839a8c98cf0bb897a5eafb84384f44385db33ebec7eb6283a5d");
                put("YXNzZXRzL2ltYWdlcy9mZXN0aXZlX3dhbGxwYXBlcl9zZWxlY3RlZC5wbmc=", "93685dcfa3f68f80ab49cd0d64d677c98200d23f92c4fb2012f7c064c9862325");
                put("YXNzZXRzL2ltYWdlcy9ob21lL0ltYWdlX0JHLnN2Zw==", "e45c77bede8f15c82b3822258ca842fa2adfe6328ebb508f601332b07f49e540");
                put("YXNzZXRzL2ltYWdlcy9ob21lL2FsZXJ0LnN2Zw==", "0462b5fe23036dde4c42cbe637e13e5f75938047a02ec347facc556defcc4fc2");
                put("YXNzZXRzL2ltYWdlcy9ob21lL2JnX2RvbGxhcnMuc3Zn", "50fb03668598edd5afd7f7760ef619e3f507998115c77c6f63548167b482e4c0");
                put("YXNzZXRzL2ltYWdlcy9ob21lL2JnX2VhcnRoLnN2Zw==", "c11255bbc71c82af9eb46aafd0d31354cdc70a89e2454ad01065fa729011582f");
                // 98673432 is also the value of a short key further down. check hashes both files
                // separately, so the shared value saves no work, and each read still holds the
                // full file in memory.
                put("YXNzZXRzL2ltYWdlcy9ob21lL2hvbWVfYmFja2dyb3VuZC5wbmc=", "986734323aaedf2c51d79e712db4541de95a49ae3a6f16a9c84121026381e465");
                put("YXNzZXRzL2ltYWdlcy9ob21lL2xvZ291dC5zdmc=", "5b7cad4cd5f8dd45b4da7c092943ee397dcdd82c8e84072bdd380237fbc22ce6");
                put("YXNzZXRzL2ltYWdlcy9ob21lL25vdGlmaWNhdGlvbl9pY29uLnN2Zw==", "214d0baaaac75b51104876bea6184058d843b39981b1e8f93f42e53348a97a5a");
                put("YXNzZXRzL2ltYWdlcy9ob21lL3JpZ2h0X2Fycm93LnN2Zw==", "60538ee7b9901d536e8c1aea3b8e78a92706dadc3fb54fe5a7a30c4b4321cbb8");
                put("YXNzZXRzL2ltYWdlcy9pY29uX2xvZ28ucG5n", "03f73b39d740f62a0189bbeb6adf7deffbc92de8fa94cf061aa73243a0fdc657");
                put("YXNzZXRzL2ltYWdlcy9rYl9iYWNrc3BhY2Uuc3Zn", "9ce4fac0059ca57efc8f11482d474c708cf240d1076283bed230309dc3ec3efe");
                put("YXNzZXRzL2ltYWdlcy9rYl9jYXBzLnN2Zw==", "a5b19fbcc7dcac01aea8e97890d2cc943c09634bcdb978eb1b9c62135ce80ecb");
                put("YXNzZXRzL2ltYWdlcy9rYl9jYXBzX2xvY2tlZC5zdmc=", "bcb7734b0f712a5b188ff23bf9b4c97fab70e39ef563812a8a82f06e13e6233c");
                put("YXNzZXRzL2ltYWdlcy9rYl9zcGVjaWFsX2NoYXJzLnN2Zw==", "147445f8863d6111ce035c6d902587c824134d64579390538532e8df01b285b3");
                put("YXNzZXRzL2ltYWdlcy9sb2FkZXIuc3Zn", "21eed09246f0fa9e744b1e41687e8dc770bb76ded451bc77e078b2a16503eb3a");
                put("YXNzZXRzL2ltYWdlcy9sb2FkaW5nX2FuaW1hdGlvbi5naWY=", "f13c1ec978876a8ab50722fc7b9e77c867685ab7daa2059e0ae9b47a14ed134b");
                put("YXNzZXRzL2ltYWdlcy9sb2NhbF90cmFuc2Zlcl9pY29uLnBuZw==", "d2fc7706481207a75ed25d9758f3598598bb379039626f424f24d39d1605f424");
                put("YXNzZXRzL2ltYWdlcy9sb2dpbi9oaWRlX3Bhc3N3b3JkLnBuZw==", "a02d0fc549c7d6243f6815aa6215f92960b64fc8cc11aec82a6e5450cc04ac12");
                put("YXNzZXRzL2ltYWdlcy9sb2dpbi9sb2dpbl9mYWNlX2lkLnN2Zw==", "7b9576c9e61b5993c6743d1742efa0e832f0be7983f1062dfa8c309007fab2a6");
                put("YXNzZXRzL2ltYWdlcy9sb2dpbi9sb2dpbl9zbXNfb3RwLnN2Zw==", "3dac530bc92e6bfc66e4deb7a437c903bd3773025f020a03b44016a89db51a17");
                put("YXNzZXRzL2ltYWdlcy9sb2dpbi9vY3RvX2FuaW1hdGVAMnguZ2lm", "4e215cf8cdb1b92ea15a68f48065399b03b06ce188be5ef2ba0d7b76b047a19e");
                put("YXNzZXRzL2ltYWdlcy9sb2dpbi92ZXJpZnlfMmZhX290cF90b2tlbi5zdmc=", "ed745c12edb57ec237b2a1c13077e31806284dbe7461209c9f577842204529d5");
                put("YXNzZXRzL2ltYWdlcy9sb2dpbi92ZXJpZnlfMmZhX3NlY3VyaXR5X2RldmljZS5zdmc=", "e9f2cdf01100f3d44e1479b44651dd9434ffc9b716ad3be2871c58df0d0344f7");
                put("YXNzZXRzL2ltYWdlcy9sb2dpbi92ZXJpZnlfMmZhX3NlY3VyaXR5X2RldmljZV90dXJxdW9pc2Uuc3Zn", "f14f705afe54b7171dea75c52b27e79f44ef8a4c2ab4fba3549eea6f6c5f066d");
                put("YXNzZXRzL2ltYWdlcy9sb2dpbi92ZXJpZnlfMmZhX3Ntcy5zdmc=", "047474b24c5a178b0b1b0691b969c1796c31f7f3c80a6254a29c544b25c208a9");
                put("YXNzZXRzL2ltYWdlcy9sb2dvLnN2Zw==", "cd0d09d19ed9182d11c9e894d57212bfce4d5c2512d9e8fa7f0a86864e24843b");
                put("YXNzZXRzL2ltYWdlcy9sb2dvX3doaXRlLnBuZw==", "c2d67b346cfda4175d9c013fba575a885eebb22e28e272335c26216e3567bd67");
                // Second use of d245d332, first seen under the 12-character key at the top of the
                // table.
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0Nyb3NzLnN2Zw==", "d245d332bf8359fcf5e49d52aa966a297a87cfd13f5ffee795327970553f2fa5");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ZBUS5zdmc=", "bbf695be8d3c86ac46e2dc06176afd4b2b4d6b7c233e9f694fbbe8315df7e244");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25BcHBseS5zdmc=", "fbbe2ab19b5c0537949e484f829f4da2e10285333467bbe3228668b0cb78dd10");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25Db250YWN0VXMuc3Zn", "9bea1b850a03257d16cfcd91b25ccdcf1e0e95069a17761e09e18813eef18ad9");
                // 22231ae5 is shared with an entry further down. A match proves nothing about the
                // path, because the comparison only pits this key's stored value against the bytes
                // read from this key's own path.
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25DdXJyZW5jeUNvbnZlcnRlci5zdmc=", "22285d619123be254635e2eb53e548d0492dd10737f7727bbb985b9196d4c4d6");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25FeHBsb3JlRGVhbHMuc3Zn", "f1bc59f8a6e6e979e6b6ca3cabbff7427e2a6977ffee10f6c584b34611788c44");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25GQVEuc3Zn", "38ab13b45c01d5289f3aa58a4ed23c0e5c30e02cc31cdc6f880adc55f1eae085");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25GaXJzdFRpbWVMb2dpbi5zdmc=", "bd985e8c34ec05004e11c1ac394da28b7404bae9d8fd7067f68368bb5228f065");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25MaXZlU0dETVlSUmF0ZXMuc3Zn", "c701bad28c8044f4ea42b7e74b1dc98b7bc061a5681afa3eab3d77f3f1bc85fe");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25NYWludGVuYW5jZVNjaGVkdWxlLnN2Zw==", "d2c4128ea4d4dcb73d1603c8b2b872bf43ea2a622df8e38dd85932f9238e7cda");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL0ljb25TdG9wTG9zc0Zyb21TY2FtLnN2Zw==", "08113164edf7e3899394c34737a89ff92241bbe46790a59eaad2b1aefd1639fa");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL1NHMk1ZLnN2Zw==", "415617da366a5d3c39f9ccf89862d1d8eb376fb8bf0af93b34e095939272b24e");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FjY291bnQtZW5xdWlyeS5zdmc=", "19ab8721f9b69ab9c8d89ef3f53d4173a252365d26bd064288532106bba0c83b");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FjdGl2YXRlLWNhcmQuc3Zn", "e88a8c107d3527ab3613bd637c65f16e51844f46ee28b17f1abc5eee556faa6d");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FjdGl2YXRlX2NhcmRfZmlyc3RfdGltZV9pY29uLnN2Zw==", "d1382b235f2c39a49b6b8eb98a92401c09a678c2e2125e4d8a308ef19442dc76");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FjdGl2YXRlX2NhcmRfb3ZlcnNlYXNfaWNvbi5zdmc=", "378104a03293b9cbf4ea2d6c9b03db765bc27c4a27a6ea7cd0673bfa024c4306");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FwcGx5X2FjY291bnRzLnBuZw==", "32af83f372706b2d4bfee0a3fcb1f7a58c570894ee21488d550e5cfbf82fdbd9");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FwcGx5X2NhcmRzLnBuZw==", "0f501ef8864364dcbde86b1ccb14860517ddb427d3758309141d9808e40f7001");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FwcGx5X2luc3VyYW5jZS5wbmc=", "12ad6b47194b834f54f3d52093308dfb536dd2624736295040f4149ed46a5bbf");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FwcGx5X2ludmVzdG1lbnRzLnBuZw==", "bd802a663b29f1cc5f2226a3c287301fde639c3e5872d2b7cf541e353043e7de");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FwcGx5X2xvYW5zLnBuZw==", "30c8e4a386252a5b79e091efe29d8494266478ebef3446acefa6709b3bbeb2f7");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2FwcGx5X290aGVycy5wbmc=", "56ec67540142a674028d735f78d1d2abe25aec161c0f95e9c8faa5f0c23760d7");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2JpbGwtcGF5bWVudC5zdmc=", "695b9abb54c48f221c79f707ca508c6046771095fdf76be7b62fbfe1157ac48a");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2Nsb3NlLWRlcG9zaXQtYWNjb3VudC5zdmc=", "8ba63443f12ccdd7a16591cbcace9ef3478b8e84b99596c845f6489e0ec4204f");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2Nsb3NlX2FjY291bnRfaWNvbi5zdmc=", "736383078cb98e383fabd253c2987e6180eed0f2631fd5ad23055960925b354d");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2NvbnRhYy11cy5zdmc=", "f365f250e3456a9c5a28b847b7825208b7b0c2ddd4c6f13a64a4e1564ef3dd31");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2NvbnRhY3QvSWNvbldoYXRzQXBwLnN2Zw==", "ee7d10d1793092700a2be69a99f2605e5d27eab3f7f6da72b9d84d4061f405d3");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2NvbnRhY3QvY29udGFjdF91c19lbWFpbC5zdmc=", "df37e816bd556529e3d406e4e06cf81b438b1d6d3be45a45e95bbdd7c6677de9");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2NvbnRhY3QvY29udGFjdF91c19waG9uZS5zdmc=", "4d9e248de455b65b5238a45bfc3608f61379885887114499daee76e93157925a");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2NvbnRhY3QvbWFpbC5zdmc=", "6ab976acff3960281482dfea2a9b2484dd496240b60c785af1b0692de4de2cfd");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2NvbnRhY3QvcGhvbmUuc3Zn", "7dbfc312fcbf8af6c5aedf5302d2648c3398bd78cfec0ecf47f4d7f6a585335d");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2N1cnJlbmN5LWNvbnZlcnRlci5zdmc=", "772397dff540deb6ac125d158ca65dd6bb67c73f7d5b3a0435d6afb55cf127f8");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2RpZ2l0YWwtdG9rZW4uc3Zn", "10761f09a78361d85ece9ebd0e92a3c8b3a18e1c72f1848675a5e8076ca7a48d");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2VBbGVydC5zdmc=", "2a539d867bad288006ade19e9a72db70556a39a7ff575d04401ee978a7a7cb01");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2Zhc3QtdHJhbnNmZXIuc3Zn", "42f6151357b7f0e2b4c7526b62a9f6a50586da1abfb64e9fad817d6f2f463c6f");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2Zhc3RTYXZlci10cmF2ZWwtZHJhdy5zdmc=", "9af0c7b7e1ca4697e513ad5d0b7af70fe65ef4cb796afc25e98d18ee357f9c91");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2xpbmstY2FyZC5zdmc=", "4d60e7c77bbe1cdabf44d77a949c218743290c424ee2f29268585dc9800ec939");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2xvY2FsLXRyYW5zZmVyLnN2Zw==", "7c29b64d0df2ceac23947f0ba4301b0147db8e4d5b5ae674f9cef56505df1e0a");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2xvc3QtYXRtLWNhcmQuc3Zn", "9e10d51af4b6921143c8f587fb601663e1487526febe34624f650f153e8c7065");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL2xvc3QtY3JlZGl0LWNhcmQuc3Zn", "8df4b6b0036139a33f73fcd8c6bd303d641bdc5864ade162e30bb26666f5fb82");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL21hZ25ldGljLXN0cmlwZS5zdmc=", "8a6889e5ae74e5904e64ade1a2b74759fe9eba22ec154237899140c1e60669dc");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL21haW50ZW5hbmNlLXNjaGVkdWxlLnN2Zw==", "3573380bf0fd2a133613c913573ee7470de9a17ddda3494af372a66fd9926b0c");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL21vcmVfY29udGFjdF91cy5zdmc=", "f2276e8fa4d7372f4f1b611977ebfb3173412911ad0030369a00a1d0f605dd7a");
                // Same value as an entry a few lines above (772397df): two keys and two files, but
                // one expected content.
                put("YXNzZXRzL2ltYWdlcy9tb3JlL21vcmVfY3VycmVuY3lfY29udmVydGVyLnN2Zw==", "772397dff540deb6ac125d158ca65dd6bb67c73f7d5b3a0435d6afb55cf127f8");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL21vcmVfZmFxLnN2Zw==", "43fc9e35fa91f942ab73882efa60f5c6c9e6a8d77a5b96c4af3d970968ce2925");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL21vcmVfZmlyc3RfdGltZV9sb2dpbi5zdmc=", "b89284ee54eb313c04c468593525078db3a466c071c4012ece1ea02ed7a1c0e2");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL21vcmVfbWFpbnRhaW5hbmNlX3NjaGVkdWxlLnN2Zw==", "bf09fe212cf561495fc9b12e2f342c7d79dbbdf8b123baa903e2b246c68f6035");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL21vcmVfb25saW5lX3NlY3VyaXR5LnN2Zw==", "d009d4e99438b97853d23212e12e97ccfa18763f9c6b5640f67b35d9e57ba885");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL29ubGluZS1zZWN1cml0eS5zdmc=", "0d50274c74e6cc3f77ada7b60fedd86bbeb2d9f711e84d191111933d7d08195a");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3BheW5vdy5zdmc=", "36c077bb4a7b65559b3ab1954da3569e0d55f1d68de30c029615f7c8acb7914d");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3F1aWNrLWFjY2Vzcy1zZXJ2aWNlcy5zdmc=", "7ff1bc9367aab56b71592b1547b30ef7f46e64586a55978b19789fff64ea1702");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3F1aWNrLXZpZXcuc3Zn", "585d355e9f5c11dfaeede707709d1c893dc41660cbaf9b39579dfeb7186142f1");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3JlZmVycmFsLnN2Zw==", "49d23b9ab2244d686d4ec1cf70822241fb36e8bb5957e048c8d0e86d3da4faa9");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3JlZmVycmFsX3Byb2dyYW1tZV9pY29uLnN2Zw==", "cf8e7ee7004dfb872f8959de922e7e8c6d689d8c7dc40be4d97083587c7100ac");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3JlcG9ydF9hdG1fY2FyZF9pY29uLnN2Zw==", "306b63ad89e1c08b063afa28625ae1650c92e5fabe0312fefe7bba629f8738c1");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3JlcG9ydF9sb3N0X3N0b2xlbl9jY19pY29uLnN2Zw==", "aadcaaa8800df81529dc9bd54ad2da6f650e482872b8cd436757ff7c3f84f875");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3JlcXVlc3QtY3JlZGl0LWNhcmQtcGluLnN2Zw==", "1205cb8789d313419825d678b9196981285a9447a968bf596f629f36ef16a829");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NjYW4tYW5kLXBheS5zdmc=", "edb2932e88825a784b0dd704d07b5c1ee676c1049996cdd98b8808d84694e666");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlYXJjaC5zdmc=", "3baaeeddeea5c8cfef5f3ad3b9f188dbbd4ddc82bf83c05bf9c0dd5066367d80");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfY2FyZC5zdmc=", "0b602895bbc78f2d8e9a2fa3e489e22a699f48a736d7a9fd2f08055a1864c0ae");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfY2FyZF9yZXF1ZXN0LnN2Zw==", "372901c43d1bd76048bdf845e45a67f4d9029131125a627b367539f0d2deb9df");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfY2FyZF91cGRhdGUuc3Zn", "aa61ecb08ed57d9b7ca7ab0e2dc452ab34cccf53d4773035398cdaf975099ed9");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfY29udGFjdC5zdmc=", "2437b1e0be37d540bd98dda04a78290d29eeb571771ad0aef8f8485b6a2bf402");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfZGlnaXRhbF90b2tlbi5zdmc=", "3b9a2129b4057a8f90364a10cc63284b56dd9711a4821f59478ad752c6475fa3");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfZW1haWwuc3Zn", "848cbe4b89f76e5f2c30a09d0b0f989b8aa3134198420b6a1e14a2d52259adbb");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfZmFzdF9zYXZlci5zdmc=", "f3fd4236ee4826197ab394c6625f0fb2dc25e5a4638fd3c9e614e9e3a2a8d2ab");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfaG9tZS5zdmc=", "eb00a09645adf8fa5b4a0f73c01e3c24239d09068294a4c03e1fd8d5172d73ec");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfbWFuYWdlX3BuLnN2Zw==", "17b381e45e7e108c0fb84e468af35db279bb0a7c4600858a36fb2a5cb8a9b31c");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfcGhvbmUuc3Zn", "db60e2bbaa074c213dc6ad0012602e87fd7b296d6c89b9d0a59730eb4c66729f");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfcmVmZXJyYWxfcHJvZ3JhbS5zdmc=", "9bcf870c68ee607fef1719af0d305849a682245e72713c8c42eecc5bdae2054f");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfdXBkYXRlX3BlcnNvbmFsLnN2Zw==", "656fbef5196a467d0c010000560a025173b47996c95b2006ceb4e7a50b865d79");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NlcnZpY2VfdXBkYXRlX3NnZC5zdmc=", "8cd4b40f3120a5d3a262e4f7bc3c6c7728ca4ab4d0f51fbc79fe492e5c568eaf");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3NldF9kYWlsbHlfdHJhbnNmZXJfbGltaXQuc3Zn", "8914fbd1471e05bb619728e349cebd673a507bfe67ce1317048ef3e318675c74");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3N0b3BfY2hlcXVlX2ljb24uc3Zn", "2a063545223a874752ddbad22e30740fc39956d79fbf3916c1823ccc7649e24a");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3VubG9ja19jbGlja3Muc3Zn", "89f8643bc10e3c2d97d5eca084186fcba98e74db4a4547cc467ff2656a03532f");
                put("YXNzZXRzL2ltYWdlcy9tb3JlL3VwZGF0ZV9pbmNvbWVfZG9jdW1lbnRfaWNvbi5zdmc=", "f676434fa60b8f8a9631b9aeace431215f92bea686d63cc14ca298150e63ad87");
                put("YXNzZXRzL2ltYWdlcy9tb3JlX2ljb24ucG5n", "9f9845c7632319a520caa6bf22e8e2bff7a18e9099d03050876230755c877b64");
                put("YXNzZXRzL2ltYWdlcy9uYXZiYXIvbmF2YmFyX2JhY2sucG5n", "285605955c02973f5a4ee44d847e4be2e5bbea8bd3bff73611bcdb5c4f1738a6");
                put("YXNzZXRzL2ltYWdlcy9uYXZiYXIvbmF2YmFyX2JhY2suc3Zn", "c33986192e4297dd4d737aecdada71b4e6bb54f77e6c4b32ab5cd53e18f959e1");
                put("YXNzZXRzL2ltYWdlcy9uYXZiYXIvbmF2YmFyX2JhY2tncm91bmQucG5n", "696ceb2a5f41eb287425714aa49d26f31a9782ca8c5f8fa5764c1d95a31521ce");
                put("YXNzZXRzL2ltYWdlcy9uYXZiYXIvbmF2YmFyX2xvZ29fY2xpY2tzLnBuZw==", "16c2b7ab3437b2fae42b296f2491c08c4c40c403231c6f19b60ae9055890fa86");
                put("YXNzZXRzL2ltYWdlcy9uYXZiYXIvbmF2YmFyX2xvZ29fY2xpY2tzX3dpcC5wbmc=", "62471ba28be290f6eefcbc07643012ec4770f833d7e9c3e5e98ba778cd7afe70");
                put("YXNzZXRzL2ltYWdlcy9uYXZiYXIvbmF2YmFyX2xvZ291dC5zdmc=", "f7afd7d1431fbac2f051f2bdbc67cb6e0576d0aca286caf0f0490186294944ef");
                put("YXNzZXRzL2ltYWdlcy9ub3RpZmljYXRpb24vYmFja2dyb3VuZF9ub3RpZmljYXRpb25zLnBuZw==", "0542bec3739203c75ae2c40489ac755649c03d3a61c6de2c06088d880699cefe");
                // Shares 2b4f645d with an earlier entry; each of the two files is read through its
                // own open call.
                put("YXNzZXRzL2ltYWdlcy9ub3RpZmljYXRpb24vZGVsZXRlX2ljb24uc3Zn", "2b4a14cef9f47e46c01db20590541bbbd349285a854db1c467d50b6483275d81");
                put("YXNzZXRzL2ltYWdlcy9vbmJvYXJkaW5nL2Jpb21ldHJpY19pY29uLnN2Zw==", "8db1340e8de0f561c832608ae4a00241bfe8de11961a9d15e09ff10869a8b8bc");
                put("YXNzZXRzL2ltYWdlcy9vbmJvYXJkaW5nL2NhbGFuZGVyX2dyZXkuc3Zn", "f63b0a516088a3c12f9bf2e80aec925b14d20de63758cd95dba605fb402bb182");
                put("YXNzZXRzL2ltYWdlcy9vbmJvYXJkaW5nL2NhbGFuZGVyX3doaXRlLnBuZw==", "5d51be5ab93d42546a352aac424d4f5512cafc0758f2c24d39b4b1b0244f0da8");
                put("YXNzZXRzL2ltYWdlcy9vbmJvYXJkaW5nL2ZhY2VfaWNvbi5zdmc=", "3b005da474e53b5e912842d3d5d94b6c08ae8e2dfc57f48ab551eb66c1764da0");
                put("YXNzZXRzL2ltYWdlcy9vbmJvYXJkaW5nL2hlYWRlcl9iYWNrZ3JvdW5kLnBuZw==", "c5c7eb6e5b82f1d933f030485237013e839eca674d9f18b40368c525a573570f");
                put("YXNzZXRzL2ltYWdlcy9vbmJvYXJkaW5nL2xvZ2luX2JhY2tncm91bmQucG5n", "63079eb79af65ad5a5d99f0873bf2e32cd6ca53a8ba17310d4bcdbac862a95e5");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL0NhcmQvSWNvbi5zdmc=", "2d5c340a7c772edd3221a4b3cac7927102cf167d8c4ec30a585d34b52c49655b");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2FjY291bnRfY2FyZF9kZWxldGUuc3Zn", "ac7802dec5ff347e3f539582f08af154e6d49a37499027a331fa68384d5df619");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2FjY291bnRfY2FyZF9kb3duLnN2Zw==", "2528e755eb002a959ac9869ac440341d0b93ef5df48905d29bdabffc080bc3b2");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2FjY291bnRfY2FyZF9wbHVzLnN2Zw==", "17b5d1894386efa5a9cffcf481dcdb6036296113463f4168bee373ad1bd3ab17");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2FjY291bnRfY2FyZF91cC5zdmc=", "a00060398de6de1ba7ee4ce5ba0ab92dd756141143bee1a901442e1fdfc7d4e4");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2FkZF9wYXllZS5zdmc=", "f76f7a06a583caba68d64343ce2308c4d93ebfbcfaf35d27cc719c9f7169c1b7");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2JhbmVyX2Zhc3Rfc2F2ZXJfdHJhdmVsX2RyYXcucG5n", "76f903d6b1159303d2205cd3bbd1f23111eb90f3ba5062203d6fa318d53dfaea");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2N1cnJlbnRfaW50ZXJlc3RfcmF0ZXMuc3Zn", "c8af6c82f9b258517bf0ce8744fd1efaf765e5e58c586d45dc06d451b0424cda");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2Rvd25fYXJyb3dfaWNvbi5wbmc=", "797af8cdf07a0c327ba1f12fc754172797a3b733f8a804bac08bb78344e0406c");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2dyYXlfY29udGFjdC5zdmc=", "add5639778db0a5c6ecf865e55a9372c398de49bb4862f6917e12f5dd882446a");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2ljb25fYWlycG9ydC5wbmc=", "3db84e3b3428f4a092a91c6745a9cba688a486d7f349bd240342c3d7c5dda3fc");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2ljb25fYmFyY29kZS5wbmc=", "fd173c2cbaec66e4aec5da2a44358e7de3ac1d9b8b446d12340a7783d07edbbc");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2ljb25fZ2FyYmFnZS5zdmc=", "863d3f0effee3bef3cdac28bfbf528a19c2f085b464525e87ad8cde75bd7368a");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2ljb25fbG9hZGluZy5zdmc=", "9e8f988be65df7426fabb297fad9085a4c468da218fa1fb4b1ca8496d46b571a");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL2ltZ19maWxlLnN2Zw==", "fd6c647e2512b0e52780caf85a5ec2b33792a6673cb75c3a8421ddac87e309e7");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL3BhcGVyLnN2Zw==", "2cde01b7fa22fff0b33c30ade73cb9b49cd648b560ac692e9ec780769ae5e68f");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL3BsdXMtY2lyY2xlLWZpbGxlZC5zdmc=", "6636842d7b52646789a2d3d4076921f5c4ef85317004630d5e7d3a8dd12ee9a5");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL3JpZ2h0LnN2Zw==", "3fe2ba71e24a43343548519af749dc2460f1e0808d770de35c8e503570781988");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL3NtYWxsX2ZhaWxlZC5zdmc=", "caf3771bf43c251a93027f1f42105f6acd2e1cba3db07a6bb68ac5f6d2412655");
                put("YXNzZXRzL2ltYWdlcy9wYWdlLW1vZGFsL3NtYWxsX3N1Y2Nlc3Muc3Zn", "e3afc186fa3ddd512b902b8d0c9a298131e71e95ebfa9218cdc8a450daccd807");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvSWNvbkNyZWRpdENhcmQuc3Zn", "35ba13cb8830e4fadf1373d63314f6de1c604f50cc81f692d803d3301339a7e9");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvSWNvbkZyb21CYW5rQWNjb3VudC5zdmc=", "adb9a5694d1adaac7c7d8a264a6314a1a0be54cc139d014af2a0a4757df5745e");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvSWNvblBheUNyZWRpdENhcmQuc3Zn", "ab23461d2a9097a612c702782cce432bbfb43e0fc0b121169f50d5052a9e0022");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvYWRkX2Zhdl9hY2Muc3Zn", "2bd1dc24f18467d385346653756cfb067aa72bd950051d407e4f1c6c1e43b35b");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvYWRkX2Zhdl9iaWxsLnN2Zw==", "54f5ca5dbd065a73fc08b44e69cf7648840b1fdaba43b4f1ab175109b474d2e6");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvYWRkX2Zhdl9jYy5zdmc=", "83e7f8273a856eddb6e63f0084461da2fc3e9b39de345a5aaa9426db438a353f");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvYXdhcmUuc3Zn", "442786e9a1fe607c377a32ee71dfac3616965b41fb5dd59c877ee72d3caa0b3e");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvYmFua19hY2NvdW50LnN2Zw==", "6459ccb3737ef4ec4c9077cc61f9c7aabe1055e2f2775285807150f8f93de49c");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvY2FzaGllcl9vcmRlcl9pY29uLnN2Zw==", "c5d9f08adf58d8a62d94fe8b9fd35497cf10c19ed7c43dafd483f7f740104db5");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvY29udmVydF9hbW91bnQuc3Zn", "90f38d8ffb576ef1d0db302d6262885f9465899d1311abf8ed2b11e2b78b8d25");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvZWRpdF90cmFuc2Zlcl9saW1pdF9pY29uLnN2Zw==", "0e256521c19b90025abbdeec5751b29c95341ba5525cb6ff83d641da44e12269");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvZW1wdHlfZmF2X2ljb24uc3Zn", "c600493089a188a29aeb0fe90538f807bdec4297d70cec14bd09059026c5f4b1");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvZ2Vhcl9zZXR0aW5ncy5zdmc=", "48fc353f6f9d7597a6a444ece413de02dda8a8e40f11ccfcf2c4d223c30e9543");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvaGVhZGVyX2dyYXBoaWMuc3Zn", "53587441ca672682e5d0750e4571d4fc4905990275a2cdddf0cdcfbb07dfc156");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvaWNfYWNjb3VudF9ib3guc3Zn", "dac33e719306cf7f64fbc02531906b65fed5843e6a0fd864774f0bf2893ef7c8");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvaW5mb3JtYXRpb24uc3Zn", "0718d4c3b31fb3ad1a51844721042100a4661066331a9f8997c72017b872173c");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvbGlua19hY2NvdW50X2ljb24uc3Zn", "6bf90419f15dce3942e5c4a5f5adbfdfe83c69aa11c99d70d246027ebeb84368");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvbmV3X3JlY2lwaWVudF9pY29uLnN2Zw==", "e7ac33d547c417714b7c5ab3ee0811287a73e4779813c1d3786e58e5e2e64657");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvb3duX2FjY291bnQuc3Zn", "f0e73722d531ba924682ba3bd8d00cebad42181b2ffef8105e201e100f58d10d");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvcGF5X3RyYW5zZmVyX2FjY291bnQuc3Zn", "9df9d9f22a5c4726247efed64cafcb3b0222846c46df8762fb7592cdbc334ea5");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvcGF5X3RyYW5zZmVyX2ljb24uc3Zn", "00d3bc00a4ca5cf4160f99ab8b721f525f7d8aadba745c5e84bbcca82693702a");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvcGF5X3RyYW5zZmVyX21vYmlsZV9pY29uLnN2Zw==", "860483c275772962a0ad0ae5e6c547cedccb5ccb6fd9556b7c240d9869397dc2");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvcGF5X3RyYW5zZmVyX3NjYW5faWNvbi5zdmc=", "63ce574c0b8e0b933062932d40c130f913a8e4e426b0057c9b7f1ea3fffe9c34");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvcGF5bm93LnN2Zw==", "45605761c821f205233c123833ec12e24c922a63a06bc8f8bd483f8d801eaac3");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvcmVsb2FkX2V4Y2hhbmdlX3JhdGUuc3Zn", "e60398b46cb7d03fd7725da3bab04cf1b980f035c3426728d34f11c45c560c63");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvcmlnaHRfcmVkLnN2Zw==", "dcdfc9ef38b735b7598967eeafee51598ce60742520a93cfa95f29ecc649a48f");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvdHJhbnNmZXJfU0cuc3Zn", "77e1ad92ccee27e8c730b298d18978586a685673383af2047dc2c1585ed9a419");
                put("YXNzZXRzL2ltYWdlcy9wYXktdHJhbnNmZXIvd2FybmluZ19pY29uLnN2Zw==", "b9fd6fc68eaa2f258ae3c077f377929378aeda6c79607e05cd562b6509de9d30");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvSWNvbkFjY291bnRFbXB0eS5zdmc=", "cad5b8b4ecfc4f2c9a2a5b275a1590aa3328579d6bc264b469903d38f1dd8031");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvYWNjb3VudF9wcm9maWxlLnN2Zw==", "9b27a0afa8441ab529a0912783b9b3820ad99417ee6fd86b05d7c0b93ce50e74");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvYWRkX215X2Zhdm91cml0ZXMuc3Zn", "c6edda6a740042e669bbe55e6ec33ea36c934acf683e70e7672468a808053737");
                // Repeats 22231ae5 from an earlier entry, so this file must have the same bytes as
                // that one.
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvYmFua19hY2Nfb3ZlcnNlYXMuc3Zn", "22285d619123be254635e2eb53e548d0492dd10737f7727bbb985b9196d4c4d6");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvYmFua19hY2Nfc2cuc3Zn", "aa564fe2087f002a8f88602162d41c97829c8318b7cd4566bf216a29d3dec253");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvYmlsbGVyLnN2Zw==", "b01be102ad797d96536d8a6bd5b21e5d0620787cbae5233745a8c8344c96802c");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvZGVsZXRlLnN2Zw==", "f41675014731b8c4974f06163cfd2c991f95c9516aca5df9678b4779093fee07");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvZGVsZXRlX2Zhdm91cml0ZXMuc3Zn", "2643e82c78af9e3c9833615bade6be1bf20f76574228a5cda61d290cd0875698");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvZWRpdF9mYXZvdXJ0aXRlcy5zdmc=", "45679131ae8e081851cb328ea8fd677b0bd09d8dc4b1a2e759f53c4743ea113d");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvbW9iaWxlLnN2Zw==", "2f8e6b813b70bc2a06321c64003a8ffb1bdbaa794ded6bfe275de3f8c54426b6");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvbnJpYy5zdmc=", "c06711e00bb3a2eb54c061da47112dcc9f4b574e33121376424277b37ff47f26");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvcGF5bm93X3Byb2Nlc3NlZC5zdmc=", "fe79d4b94aeb9a7978d8971a7b52fcb260c61899579f57c034051e5ea4c6227a");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvcGF5bm93X3N1Y2Nlc3Muc3Zn", "6e84a549f1fef4a84f570d5d6bc3a68a266ea87aa5797301613e6c8547a40e70");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvcGF5bm93X3Vuc3VjY2Vzc2Z1bC5zdmc=", "b5bea5456cf529e0b87b016840b892d58eb293d4cde1a0c44b7e33413cd77270");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvcGhvbmVfYm9vay5zdmc=", "05f50e698cba01669498def967373352b93a756d50fce34035507f167a21bb53");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvc2Nhbl9xcmNvZGUuc3Zn", "a18c5e7f1a85a36847550157b1ae7b616788e8ae8080e31e7e04ac7314df6210");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvc2hhcmVfdHJhbnNhY3Rpb24uc3Zn", "d14e8c730fcf25d79372fc966b8ff8d7dc9647e33f7fe7d73d122720ba89c965");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvc3Rhcl90cmFuc2FjdGlvbi5zdmc=", "50b412b228fcbcefa99ac1de4bc57196cd6a35562ff7f74699291841c2214124");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvdWVuLnN2Zw==", "9e8f1d6f49cfa847eca98a87640e10d3b6ab5e4a41b47655344146f7a5e02342");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvdmlld19hbGwuc3Zn", "9cadbb2c2c5e90b9b8ea4a9c62eb99e6c533879c91e023c7b4256a833d9d4269");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3cvdnBhLnN2Zw==", "60b118be1aa527b6156c69abc28378d37940c161596c5ebf745669bacb6225cc");
                put("YXNzZXRzL2ltYWdlcy9wYXlub3dfaWNvbi5wbmc=", "ac2d8b310e5e41405667f5226661256f9fba6f22eeed99564435833b46c7a8c5");
                put("YXNzZXRzL2ltYWdlcy9wcm9tb3Rpb24tY2FyZC90YWJfYW5kX3BheS5wbmc=", "267e865239c4b011277fa8d9d192d893b50035cafbe40f1f7f1031c9fa83610b");
                put("YXNzZXRzL2ltYWdlcy9yZXZpZXctb25ib2FkaW5nL29uYm9hcmRpbmcxLnBuZw==", "2966ead64eeeda7a1f7708328e1e476cbf368738bb4e3dc8ab13fa608168ab86");
                put("YXNzZXRzL2ltYWdlcy9yZXZpZXctb25ib2FkaW5nL29uYm9hcmRpbmcyLnBuZw==", "97904bbfab5fe3bd2da9b2188d0544e4938bc05db8b5ad8f7fc21ed2329e247c");
                put("YXNzZXRzL2ltYWdlcy9yZXZpZXctb25ib2FkaW5nL29uYm9hcmRpbmczLnBuZw==", "bb7b594ee7bb1df951df03d8dee2fbc256b8ab200d80e19f371d92b52a18bde9");
                put("YXNzZXRzL2ltYWdlcy9zY2FuL1NHUVIuc3Zn", "7802e8cc3bc828b52fd8f9ff61cfb56259615b8476cdf9aade202a7aaa402d1c");
                put("YXNzZXRzL2ltYWdlcy9zY2FuL2NhbWVyYS5zdmc=", "843031d7b64753a08dd287d6baf0658e5b323648f09b7edfde87c4d5daa46405");
                put("YXNzZXRzL2ltYWdlcy9zY2FuL215X3FyX2NvZGUuc3Zn", "9466fddfa0479f4d07da3f7e3e1f974dececb575c07187052a287f0cd3b9c9a2");
                put("YXNzZXRzL2ltYWdlcy9zY2FuL3BheW5vdy5zdmc=", "fe1024754933cd95e915c49bc80f5846dca530d35fdf28d78d5dc15cd7d2e2db");
                put("YXNzZXRzL2ltYWdlcy9zY2FuL3NjYW5fYW5kX3BheV9sb2dvLnN2Zw==", "691014fa1255d70ea0d876b41eb5b306ebbdd57ee99c4ef4d423061dc98b5c01");
                put("YXNzZXRzL2ltYWdlcy9zY2FuL3R1cm5fb2ZmX2ZsYXNoLnN2Zw==", "51364c8cd4a02888d20af04c6defacd3406b8f8fc936470ff745e49d231acaa1");
                put("YXNzZXRzL2ltYWdlcy9zY2FuL3R1cm5fb25fZmxhc2guc3Zn", "f86b62eea2114400ea75c69412c07a0265531ae60b8890f988d4efedff20bf2b");
                put("YXNzZXRzL2ltYWdlcy9zY2FuX2FuZF9wYXlfaWNvbi5wbmc=", "08a5abad9f958ffab6c6e0c0a9aeaf6532753cc3eec4d77bd5ca45d0c43ffc3f");
                put("YXNzZXRzL2ltYWdlcy9zZzJteV9pY29uLnBuZw==", "58f85d607fe1da21e95eedbeca0aaf307a25b676b399905852c5c56f6faf118b");
                put("YXNzZXRzL2ltYWdlcy9zeW1ib2wvcmlnaHRfYXJyb3dfcmVkLnN2Zw==", "c4bd650fc53bb47f70b179aaeb9819ecb7568d005a64b8378509ca977002980a");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2FjY291bnRBY3RpdmUuc3Zn", "d226101a707b973cfb2ee4010d67d4cca3126a9088b61df45b963e59827ef38c");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2FwcGx5QWN0aXZlLnN2Zw==", "867ca11699d0aeed5d72ea14aa670f79c4274a7b9e07d0ef8de777cf209e18b5");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2RpZ2l0YWxfdG9rZW4uc3Zn", "53fa43e17a6a3eb352cd7f96bd67d81c737388ce8258f7f9d9700650502ffead");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2RpZ2l0YWxfdG9rZW5fYWN0aXZlLnN2Zw==", "86c8164ee26182040604ca5e8da038bdff78706df26b96879c594d4c7455a6b9");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2hvbWVBY3RpdmUuc3Zn", "c2eeeb40cefc188719413daea524d78238854b771c1758c606ddfbb898c8f1c6");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fYWNjb3VudC5zdmc=", "2c8841e38841fecc98afff3952ea693dde77052a8b4cb558ddb8fab65202e22d");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fYXBwbHkuc3Zn", "007e60ba95edfaf48a9f91e64cc0f87994483a18af76cf8e1f1d6fe74fa9988d");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fZGlnaXRhbF90b2tlbi5zdmc=", "93128a31548be5bb100ba208eb0a7fcd2945c9b3e9d11bd9178494989caf1e3d");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fZmFzdC5zdmc=", "d7285f02d68800aebc95bad40fdc8dd4dbfabd0ded67c1e909e3a85916c90cd7");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25faG9tZS5zdmc=", "1d4fd1ef3ffc567576fe23d9aa6e16cd2b30153b0894d62db5ed639116a0bf1c");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fbG9naW4uc3Zn", "c932adba8bc05fdecbba95fd38632c658cbe4bd5d987aa507f9ff80dd40832cd");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fbW9yZS5zdmc=", "8d06da7b06dd1675ac136d640737a7aaeae6cd613cf528c448c62960be29e91b");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fcGF5X2FuZF90cmFuc2Zlci5zdmc=", "33c0946cd23407e6047ed3da187f47602e2115c489ed0a52821bd3715f90ab8b");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fcGF5bm93LnN2Zw==", "0f8b416db0176ae0dd007690a0159f743a4667cf3b46d5cca01231c2e16bea39");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX2ljb25fc2Nhbl9hbmRfcGF5LnN2Zw==", "424c5641f411404f78673d80fbd6ad1c0d1b4a10b4e045f6b0c75bf0024ff993");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX21vcmVBY3RpdmUuc3Zn", "155c107158ca119e13de64c43df1b5788c9c236f1a5cd8632d235d24852da68d");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX3BheW5vdy5zdmc=", "fdf55d3e2c88b581fd67a2332dff0fb6dc0254442139f058a953ed7a56c6dbfa");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX3BheW5vd19hY3RpdmUuc3Zn", "dcee48b5c1738c67d13dfa1b71a3ca0c0de066b6524a190a7044c4b8de90ff5b");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX3NjYW5fcGF5LnN2Zw==", "146c446a7777927f237df220ae0f02c7f4f3cd791526e121972a09d8766dbeba");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX3NnX3RvX215LnN2Zw==", "08806670f7a4162291320c7614c2bd61b63d2ff05198732f077f0706ae9f47a2");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX3NnX3RvX215LnN2Z19hY3RpdmUuc3Zn", "04f150bdc72abb88855e08eb40863e12002a9b541a5603a987f18ebb040053d8");
                put("YXNzZXRzL2ltYWdlcy90YWJiYXIvdGFiYmFyX3RyYW5zZmVyQWN0aXZlLnN2Zw==", "67a594373dd604dfd51bea3f921279cf1a54687e0321f83ed5d2249116c8e304");
                put("YXNzZXRzL2ltYWdlcy90b29sdGlwX2ljb24uc3Zn", "3f48b8eb28bdc88f87977e7dac0c73cb366204e77d1b3adacc4083cffe90df62");
                put("YXNzZXRzL3dlYmZvbnRzL2ZhLWJyYW5kcy00MDAudHRm", "e5245e04661a861027af94eb5fccbfccd899880e2228ac4834cad90629cc92a5");
                put("YXNzZXRzL3dlYmZvbnRzL2ZhLWJyYW5kcy00MDAud29mZjI=", "404c746c8f7e3f9b7611a8f23d908c1a32a5c972236b9d89bb68b05d9bf4b905");
                put("YXNzZXRzL3dlYmZvbnRzL2ZhLXJlZ3VsYXItNDAwLnR0Zg==", "4e96a7e098e36fd493194c64e973ba5237da65760c7b746217e63c830326a9ac");
                put("YXNzZXRzL3dlYmZvbnRzL2ZhLXJlZ3VsYXItNDAwLndvZmYy", "6a2dea54ddaf0712ba8cda6b9f4416574852202c543207c8bb084ec0e495ef65");
                put("YXNzZXRzL3dlYmZvbnRzL2ZhLXNvbGlkLTkwMC50dGY=", "03f2986c0824c68bdaf1e16947352f5fe417d03741806097fa9ea7131fe3a019");
                put("YXNzZXRzL3dlYmZvbnRzL2ZhLXNvbGlkLTkwMC53b2ZmMg==", "d76fb4e841748a3f6bc63efa23156e02631c283bf41f84efcbdaf339ea3e1b73");
                put("YXNzZXRzL3dlYmZvbnRzL2ZhLXY0Y29tcGF0aWJpbGl0eS50dGY=", "86a687cf5ade691e19aa03720ffa7c1ba99dd137f36cc61980eec447f2160627");
                put("YXNzZXRzL3dlYmZvbnRzL2ZhLXY0Y29tcGF0aWJpbGl0eS53b2ZmMg==", "0db31befb4837c56bf176e879a715b5cdf457553fc7e8877f974b4c6ef75b1b1");
                // Carries 1fa0fdd1, the value of an earlier and longer key, so this file must have
                // the same bytes as that one for both entries to pass.
                put("YmFjay5zdmc=", "1fa0fdd1cc7327fad2b6b1f50d72ece7dabd1e0399367bf22374523ec0744208");
                put("Y2VydGlmaWNhdGVzL2RpZ2ljZXJ0X3JzYV9jYTEuY2Vy", "257e6ec4c8c9a65c027b6bae07c5929ba8e8528add3b9208e80bc6a63aea1d76");
                put("Y2VydGlmaWNhdGVzL2RpZ2ljZXJ0X3JzYV9jYTIuY3J0", "c800ad8da67e67788f2bf09bc72ed12b1a4ec08008ffed4ac2256dacef9d4372");
                put("Y2VydGlmaWNhdGVzL2RpZ2ljZXJ0X3Rsc19jYTEuY2Vy", "f7aaf3a841c1eeb87d36cf82a6decbd57ae0fdae3daef3f8446df6ef0c122598");
                put("Y2VydGlmaWNhdGVzL3VhdC5jZXI=", "2dec6eb0cc4bae984fe6d88bf57e98ca1755d897102c02ab8935a952d750d15f");
                put("Y2VydGlmaWNhdGVzL3VhdF8yLmNlcg==", "ae836b747b50b0380d19415cf8fc65b7e5d1744ae86b08a09b791614d4061540");
                put("Y2VydGlmaWNhdGVzL3VhdF9uZXdlci5jcnQ=", "b382d6616d4edfbc9eb8c72c7a0e9c6d95b365795fa845bacc19ae602eef1c51");
                put("Y29yZG92YS5qcw==", "db10721248161913c8ecfc664f9b2633ba4fac02095d9bee025fceb13e30ca38");
                put("Y29yZG92YV9wbHVnaW5zLmpz", "fc4a27cfa237b311b38f62708c075bbdf92dfab5da31af9510e38e96bb15e80c");
                put("ZmF2aWNvbi5pY28=", "803d99ebd2703ff35449af99110e357d2518fa356d9856e44e21648cf6ff76a4");
                // Repeats 98673432 from an earlier entry; both files are read in full on each run.
                put("aG9tZV9iYWNrZ3JvdW5kLnBuZw==", "986734323aaedf2c51d79e712db4541de95a49ae3a6f16a9c84121026381e465");
                put("aW5kZXguaHRtbA==", "e13b2c6ae1234316ba19fdca6f8fd2819a4f7f1fa3d107e973386ed480cce9b7");
                put("anMvY2hlY2tEZWJ1Z2dlci5qcw==", "8e4711d9f66be94216f84f15d93c28f0d021b9c3ff3c4c8349bd035afa86a5e6");
                // Shares 6302e288 with an earlier entry; the two files must be kept identical or
                // one of the checks fails.
                put("bG9naW5fYmFja2dyb3VuZC5wbmc=", "63079eb79af65ad5a5d99f0873bf2e32cd6ca53a8ba17310d4bcdbac862a95e5");
                put("bWFpbi5qcw==", "c7d59dda76c6b24385327cad5356a1bc7d6f088721621961ef7fec921fb64822");
                // Shares 6963abc8 with an earlier entry; the two files must be kept identical or
                // one of the checks fails.
                put("bmF2YmFyX2JhY2tncm91bmQucG5n", "696ceb2a5f41eb287425714aa49d26f31a9782ca8c5f8fa5764c1d95a31521ce");
                put("cGx1Z2lucy9AcXVldWUtaXQvY29yZG92YS1zZGsvd3d3L3F1ZXVlaXQuanM=", "e1c3f7e0ea94e727efc865d846d63fcd43382051f69eb392428f0f384f7db475");
                put("cGx1Z2lucy9jb20uZGFya3RhbGtlci5jb3Jkb3ZhLnNjcmVlbnNob3Qvd3d3L1NjcmVlbnNob3QuanM=", "749a347cf7e82e4593668d73e7a13ef43042a3ba16b32881d863b17169fbc9c2");
                // This key and the next one both expect 19918f95, so the two files read for them
                // must have identical bytes. They are still opened one at a time, each inside its
                // own try block.
                put("cGx1Z2lucy9jb20ucGhvbmVnYXAucGx1Z2luLm1vYmlsZS1hY2Nlc3NpYmlsaXR5L2FuZHJvaWQvQW5kcm9pZFZveF92MS5qcw==", "19918f958411097bf630b0a37358a48e06dc5468e1cd63094e7efc114dc81f66");
                put("cGx1Z2lucy9jb20ucGhvbmVnYXAucGx1Z2luLm1vYmlsZS1hY2Nlc3NpYmlsaXR5L2FuZHJvaWQvY2hyb21lYW5kcm9pZHZveC5qcw==", "19918f958411097bf630b0a37358a48e06dc5468e1cd63094e7efc114dc81f66");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hY3Rpb25zaGVldC93d3cvQWN0aW9uU2hlZXQuanM=", "0ef3132c4f4de6bb3af33837bb6e904ccc51c4caed5e082ba1e435b0ca2a30b3");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9hZHZhbmNlZC1odHRwLmpz", "493fb7efcf7edd41699445d6ed266a3b63af155864ee2d57ddbea63613d8b201");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9jb29raWUtaGFuZGxlci5qcw==", "7354ba2640a1d1ed8d6e48b314ae1710defb6d5456b3a49952a15031c394ae7c");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9kZXBlbmRlbmN5LXZhbGlkYXRvci5qcw==", "341eea7b8b0719c1c68cd40272a3f7e65be02d9c424467ce9292aa84e29515af");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9lcnJvci1jb2Rlcy5qcw==", "ad85009e959e525316a205a7c735da672e5656e384e71fad77073b00b19333f3");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9nbG9iYWwtY29uZmlncy5qcw==", "6423493dc7e5cb73740941bbbbc809f56cc986e833783ee88210b5a53ab4a93b");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9oZWxwZXJzLmpz", "4ca56ea54e6f9aba1c8a439a4bf2c3612fc96f96b1b4481b56b40bf3e59eb08f");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9qcy11dGlsLmpz", "2799a1be4e2da5e9d1b73989c31c9acd586e2673da96523d870ef07c27ea4fff");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9sb2NhbC1zdG9yYWdlLXN0b3JlLmpz", "fdcf7dcad84036439072af43b65d71f7cd2393c4ae046c8b784da044630c7c48");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9sb2Rhc2guanM=", "28d1d0b01a8b19f4c2b962ffafa615cf1a0741a0e8fd3ca77fc8e51e665b1cf6");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9tZXNzYWdlcy5qcw==", "69ae00866233b75388b85e71da335d3b9a7a0b47b918824f7a96cd9adee05dcf");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9wb255ZmlsbHMuanM=", "2b3d6526aa1b91909f4ecf8a1b1dd3ac308bc8bc33f7b2aa687b8d8fd34986b6");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy9wdWJsaWMtaW50ZXJmYWNlLmpz", "95549f86294b0c9a31eebab953a269500a8aceb6f929e3525b40423bc8c5cca9");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy91bWQtdG91Z2gtY29va2llLmpz", "fa0a3dc6225fe69efc713c5fe0041c2917fd1fbf94a798e303dd101d0d5ff10d");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hZHZhbmNlZC1odHRwL3d3dy91cmwtdXRpbC5qcw==", "a249bd70d31ae2408c3e5a0423adb4b5e43200d45a825827dc1c26419a96923a");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hbmRyb2lkLXBlcm1pc3Npb25zL3d3dy9wZXJtaXNzaW9ucy5qcw==", "41895377f97cd2205320236e68e9537ac38a9f36f9e2e23b0cf0ff941bbe5f43");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hbnRpdGFtcGVyaW5nL3d3dy9BbnRpVGFtcGVyaW5nLmpz", "e4327ade8b5028f7cc874e08eb581dd2d403202c288c60ad575faf0b79198fca");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hcHAtZXhpdC93d3cvRXhpdEFwcC5qcw==", "445aa5ac2d1c461dca6b068f0ffeb3811c47b6dd119c130a42e857b999f06a2a");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hcHAtdmVyc2lvbi93d3cvQXBwVmVyc2lvblBsdWdpbi5qcw==", "8b32713b3c7b89d64bf6cc3c03f3c8305c132a6274d9b153dd2be3c223e6d703");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1iYWNrZ3JvdW5kLW1vZGUvd3d3L2JhY2tncm91bmQtbW9kZS5qcw==", "be9cbafbc7cb76052bdaa02163fabefca79180423839f47c6a5fa9054fc4c595");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jYW1lcmEvd3d3L0NhbWVyYS5qcw==", "f9c48977305125d19541fb694e5fbb62f32299251cceb79fdf12933a7f8a7052");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jYW1lcmEvd3d3L0NhbWVyYUNvbnN0YW50cy5qcw==", "7a8a26545d35a32f22e177a2490a95824197e6f0a675655e1c8f075c0682ff3b");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jYW1lcmEvd3d3L0NhbWVyYVBvcG92ZXJIYW5kbGUuanM=", "90b9af600dfd58aa6a5fdebf1af4643d19a60521d424abcbebf0648cd844d5cd");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jYW1lcmEvd3d3L0NhbWVyYVBvcG92ZXJPcHRpb25zLmpz", "7bca2fe690cf5d2c4275bb33593e5342800058be547cf2be36a267edc0fda270");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jaGVjay1kZWJ1Z2dlci93d3cvY2hlY2tEZWJ1Z2dlci5qcw==", "163810e9b16409b46a43969bad12f54181a3f8e071b4943f18cae9462956022d");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jaG9vc2VyL3d3dy9jaG9vc2VyLmpz", "a585df3b1c3ef3fd0057a23b5c4d014cab3304bc6953c162b40b3c396346f6ce");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jaW1iLWNocm9tZS1jdXN0b20tdGFicy93d3cvQ2ltYkNocm9tZUN1c3RvbVRhYnMuanM=", "a9b5764cf380af4b991027bb05762eb6a7a3ad1ed97a1f4471c2f92a8aba57fa");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jaW1iLWN1c3RvbS13ZWJ2aWV3L3d3dy9DaW1iQ3VzdG9tV2Vidmlldy5qcw==", "5f220a9cdb2786da776ab80daf8d86ac164f0b9abd818a60cb8dc734d9e78066");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1jb250YWN0cy14L3d3dy9jb250YWN0c1guanM=", "a7a7c3b7ffe0af8d18121995170aaaa2df695f370041674bbe1c93c98d2fbe74");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1kZXZpY2Uvd3d3L2RldmljZS5qcw==", "da063248077bdc0f407916e76d7bd0a4c9ac62794689991530712cd4a4153e8b");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1kaWFsb2dzL3d3dy9hbmRyb2lkL25vdGlmaWNhdGlvbi5qcw==", "1116dd2f11a1a974a4d0dff251713fffa4b1fdf5565c35573328fdeeeff89a83");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1kaWFsb2dzL3d3dy9ub3RpZmljYXRpb24uanM=", "8e44cfd9a789cce86356df25337565ead89acd6b3887715a309e53c8f6783c2c");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1lenRva2Vuc2RrL3d3dy9FelRva2VuU0RLUGx1Z2luLmpz", "f234b86a4d06ab8015735c637407191d481fb0fcbaceacdc1d3c9f607717c007");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9EaXJlY3RvcnlFbnRyeS5qcw==", "aa98a1b054558d4642c2ff58251aad6e70617224f3e97b071524c5c3b0441452");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9EaXJlY3RvcnlSZWFkZXIuanM=", "a92f87003af488578be7df69c3aea73b08c0a3d99fa87295ea5feabfc9fafe71");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9FbnRyeS5qcw==", "773dd6f91409fef6568af08933e16c6bc5f185221bc9101e84caff75ec2182c1");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GaWxlLmpz", "eed5433957411c49e3c3c30ff368e1f27c463f772b9984742d5d5445267e230e");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GaWxlRW50cnkuanM=", "9e73973eadb8f780cdf81a4b2914c4a103991103401d36d1a62306accd601fad");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GaWxlRXJyb3IuanM=", "fddf288d2ba9b71eaf0e5181eccba655d9cedbcd77721b5698a4a9e86484533e");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GaWxlUmVhZGVyLmpz", "1c6ddac8b7331882168f596ca427889924a84feea5a610930182cfc498852961");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GaWxlU3lzdGVtLmpz", "8079fbeaaae5abe0406c9744a454675718184c2a6ad7c599de2e3357dcf208fd");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GaWxlVXBsb2FkT3B0aW9ucy5qcw==", "a4208e00f479b327d0764e80b397df13a8489edc9472ea5cbd84cd4a6099a8a0");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GaWxlVXBsb2FkUmVzdWx0Lmpz", "d19936f18c24780bedb5d90b967b089677b7390fb7ce21026e861afd6deb9379");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GaWxlV3JpdGVyLmpz", "7031870fb8a412c0ef7ebbfcf4405902763b29f2717f4e6ab1fab7356f21518d");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9GbGFncy5qcw==", "a1e6dc0008add14c79045a41e137249ca3a6c213f7d0a2ee45df98bef3b95702");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9Mb2NhbEZpbGVTeXN0ZW0uanM=", "05561d11d709d8327a584e06aa8d30f3c9baf20702d1de854d0a536c3aabfef1");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9NZXRhZGF0YS5qcw==", "4fe55bb7b365b57e2bf64d94abd98fb7c05bd3309b46efd207269212167eba45");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9Qcm9ncmVzc0V2ZW50Lmpz", "940e84be13f651a43915d5c0c204f98dd021edb815c68c164d297759f15c7a79");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9hbmRyb2lkL0VudHJ5Lmpz", "c31c494d679203278fd46e6c72bc9e64d576b8b12c0d40db31b6792345eb2bc6");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9hbmRyb2lkL0ZpbGVTeXN0ZW0uanM=", "51acd35a4c72839b2759fd572f53d60c1ddbc7b17098263cc6c06f559a624d39");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9icm93c2VyL2lzQ2hyb21lLmpz", "fb1fe4ed5074d4168328da4557cf07d0feb041617b216e5470157be96202d1bc");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9maWxlU3lzdGVtUGF0aHMuanM=", "beb3c7f8cc4744cea213e91a6c77444200e635552cbc791b6be1922081e71266");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9maWxlU3lzdGVtcy1yb290cy5qcw==", "c9de03cd91586e4c4295f1a1016b9da807c94ec060c3791539cef2e2c86cb14b");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9maWxlU3lzdGVtcy5qcw==", "c210b93eed27b9eb5d771f4c05161592fefd6b97d4b9f611d223b78763dc4580");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9yZXF1ZXN0RmlsZVN5c3RlbS5qcw==", "e10eba8d0b618787486d0b14f5cc092b78f780b714de656737acd5429fe7186c");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maWxlL3d3dy9yZXNvbHZlTG9jYWxGaWxlU3lzdGVtVVJJLmpz", "29891036b0d23ddf11a86f88e742fa32c2b081fcb7c1d74c29d92cc052f2d035");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maW5nZXJwcmludC1haW8vd3d3L0ZpbmdlcnByaW50Lmpz", "80aa38f7a3c0965af936e77b3f235c9de966ab0c418b0bc88522ee13844097e2");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maXJlYmFzZXgvd3d3L2ZpcmViYXNlLmpz", "adb3bd738786bd7ff035863fbc5efbdc698fcbf0f33cb7c9f2f80da7a7288dbb");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1mbGFzaGxpZ2h0L3d3dy9GbGFzaGxpZ2h0Lmpz", "8ddfd8d66e2cf8417b6069c336d9f64391efe61c55bb89a4cf194b837f2f983e");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1pbmFwcGJyb3dzZXIvd3d3L2luYXBwYnJvd3Nlci5qcw==", "c18989f11cc644fdf676cd146d45d3a03dc37ea8dfb36873dc9249286835aadd");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1pcm9vdC93d3cvaXJvb3QuanM=", "f5fb11524d0921d28e6ab99fbc0b955cca6a3bbae3a6c70f86a60ff6ef48cad2");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1rZXlib2FyZC93d3cva2V5Ym9hcmQuanM=", "fa8d36b2583b8e7418bd08e9e6ab5ebef92be6c6b299c792e3eaee39e84f48b7");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1uZXR3b3JrLWluZm9ybWF0aW9uL3d3dy9Db25uZWN0aW9uLmpz", "9c1d3adf1f544c251688b99ee3299cde8ecddb83c649223b4d89d2a74fa479f5");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1uZXR3b3JrLWluZm9ybWF0aW9uL3d3dy9uZXR3b3JrLmpz", "ee1cb18cc0bd3a67d2a9823e8ed5e8ce3e253be57e28cca2a97dad541f6a2d35");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1vdHAtYXV0b2ZpbGwvd3d3L3Ntc090cEF1dG9maWxsLmpz", "7f7ec658a1fae15e733a29e4338e1c244c516c70dc13bb9408bfce00ad109fc3");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1xcnNjYW5uZXIvd3d3L3d3dy5taW4uanM=", "64dc05eb236ca914f6513e317496a6e06ddeffcb5aa5844963baec8783077f3a");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1zZWN1cmUtd2luZG93L3d3dy9TZWN1cmVXaW5kb3cuanM=", "5932f2c388cee166c5f8750b0efc89502ca0bd02329ca6e443bec22b2941e090");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1zdGF0dXNiYXIvd3d3L3N0YXR1c2Jhci5qcw==", "8c8b8521b3b5b28fd5f6792ca311858667136ad8b8b46815e18ff77811c2fb60");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi10YXB0aWMtZW5naW5lL3d3dy9UYXB0aWNFbmdpbmUuanM=", "fa47d4bec71dba170d5df8cee357cd75fb786d290f5e5618006da75a5f109097");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi12ZWxkYS1kZXZpY2VmZWVkYmFjay9EZXZpY2VGZWVkYmFjay5qcw==", "e19456b01d8f1aecaeaa03a5c53febb09d201147ca2dbbb7628efc0ad6ec8a91");
                put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi14LXNvY2lhbHNoYXJpbmcvd3d3L1NvY2lhbFNoYXJpbmcuanM=", "293c4349fcbd584b5f7902b20c949842cd33844ddfa3ad59d02fea5386305861");
                put("cGx1Z2lucy9jb3Jkb3ZhLXNhdmUtaW1hZ2UtZ2FsbGVyeS93d3cvc2F2ZUltYWdlR2FsbGVyeS5qcw==", "cfd51f3ad4d0ec311177698f7cee3126e201939c41233e6db1ef31701bf411df");
                put("cGx1Z2lucy9lczYtcHJvbWlzZS1wbHVnaW4vd3d3L3Byb21pc2UuanM=", "7939c92eb38db4b3b4509af4c8b0cf89c2aeb7bf17c6c9c65239af3ede01f09c");
                put("cGx1Z2lucy9ubC1hZmFzLWNvcmRvdmEtcGx1Z2luLXNlY3VyZWxvY2Fsc3RvcmFnZS93d3cvcGx1Z2lucy5TZWN1cmVMb2NhbFN0b3JhZ2UuanM=", "d2f022be1e64e49501b599e502792d0d3ea5387749de589cf132e7bdd1d2669b");
                put("cGx1Z2lucy9waG9uZWdhcC1wbHVnaW4tbW9iaWxlLWFjY2Vzc2liaWxpdHkvd3d3L01vYmlsZUFjY2Vzc2liaWxpdHlOb3RpZmljYXRpb25zLmpz", "14d61f1affa7710e96bc53259364705021f82e36a22e5ee86bda7ba9bf55fb27");
                put("cGx1Z2lucy9waG9uZWdhcC1wbHVnaW4tbW9iaWxlLWFjY2Vzc2liaWxpdHkvd3d3L21vYmlsZS1hY2Nlc3NpYmlsaXR5Lmpz", "ab96b7d633432a42576d0fb5eb97aa2b0375a1a3611df4d8c5e0d0f87914f8cc");
                put("cGx1Z2lucy9waG9uZWdhcC1wbHVnaW4tcHVzaC93d3cvcHVzaC5qcw==", "99bd1325528da47e444c3616a3ba0f994fe041d41718aa6e27ee65ec1a1b01b4");
                put("cGx1Z2lucy91cmJhbmFpcnNoaXAtY29yZG92YS93d3cvVXJiYW5BaXJzaGlwLmpz", "242ddc93951cbdb9bec4cb1d90488935f2ec660bd2aac38033f3cc5742e6cf6a");
                put("cG9seWZpbGxzLmpz", "4de939b5e248f7e11f37083aee014673f7214ba28a773ec381a616b9837af9f8");
                // Repeats 103350a8 from an earlier entry; editing either file alone makes exactly
                // one of the two checks fail.
                put("cmlnaHQuc3Zn", "103350a8347d60379c685db10e7b4d890a04ecd3cb8c337effc9937d89deade1");
                put("cnVudGltZS5qcw==", "1df7419197346f64eec5555251077e9988a54468cc740d07aeb59914faab8bd1");
                put("c2NyaXB0cy5qcw==", "08e9ba3405cb288181b9883be23f19f4b65fe82931128380d4253a99224ba33b");
                // Repeats 3baaeedd from an earlier entry; both files are hashed independently
                // against the same string.
                put("c2VhcmNoLnN2Zw==", "3baaeeddeea5c8cfef5f3ad3b9f188dbbd4ddc82bf83c05bf9c0dd5066367d80");
                // Last put. Once the initializer ends, the HashMap is passed to
                // Collections.unmodifiableMap, and only that read-only view is kept in the static
                // field, so check's loop can neither add nor remove entries.
                put("c3R5bGVzLmNzcw==", "3443a47fb272233869878ed48687ca9f2619a85cdeabd4e46121ac50cf8c4226");
            }}
    );

    /**
     * Walks every table entry, hashing each listed asset and comparing it, and returns a JSON
     * object with a single count field only when all of them match. Any failure comes out as an
     * exception instead of a result: a mismatch as a plain Exception naming the path, a malformed
     * key as the IllegalArgumentException from Base64.decode, and a missing or unreadable asset as
     * the IOException from open or read. Assets under www/ that have no key are not read. Nothing
     * is cached, so each call repeats every read.
     */
    public static JSONObject check(AssetManager assetManager) throws Exception {
        // entrySet on the unmodifiable view gives the key and the value together, avoiding a
        // second lookup per entry. The loop stops at the first failing entry, so entries after it
        // are not checked in that call.
        for (Map.Entry<String, String> entry : assetsHashes.entrySet()) {
            // Base64.DEFAULT is the standard alphabet with '=' padding, which matches how
            // the keys are written.
            byte[] decodedBytes = Base64.decode(entry.getKey(), Base64.DEFAULT);
            // The decoded bytes are read as UTF-8, so a key must encode the UTF-8 bytes of its
            // path. This string is both the name opened below and the path shown in the exception
            // message.
            String filePath = new String(decodedBytes, StandardCharsets.UTF_8);
            // open resolves the path inside the APK's assets folder. The stream goes straight to
            // getFileHash, which reads it to the end before anything is compared, and is closed
            // afterwards, also when reading fails.
            String fileHash;
            // If the joined name is not in the APK, open throws an IOException. That exception
            // leaves check through its throws clause before this entry's comparison, so a deleted
            // file shows up as an I/O failure rather than as the tampered message.
            try (InputStream fileStream = assetManager.open(ASSETS_BASE_PATH.concat(filePath))) {
                // fileHash is assigned only inside the try block. If getFileHash throws, the
                // exception leaves the method, so the comparison below always works with a
                // computed value.
                fileHash = getFileHash(fileStream);
            }
            // The stored value is tested first. A null value is caught by the left test and
            // counted as a mismatch, so equals is not called on null. For a non-null value,
            // String.equals is exact and case-sensitive, so a digest matches only when all 64
            // characters agree.
            if (entry.getValue() == null || !entry.getValue().equals(fileHash)) {
                // This is a plain Exception carrying the decoded path. A caller can tell it apart
                // from read failures only because those arrive as IOException, a subclass that it
                // can catch first.
                throw new Exception("Content of " + filePath + " has been tampered");
            }
        }
        // Reached only after the loop has passed every entry without throwing.
        JSONObject result = new JSONObject();
        // size counts the distinct keys in the table, which is how many files this call verified,
        // one per key. A key repeated among the put calls would have replaced its earlier entry
        // and be counted once.
        result.put("count", assetsHashes.size());
        // Each call builds a new object, so a caller that changes the returned object does not
        // affect later calls.
        return result;
    }

    // Reads the whole stream and returns its SHA-256 digest as lowercase hex
    private static String getFileHash(InputStream fileStream) throws IOException, NoSuchAlgorithmException {
        // Files are read in 16384-byte chunks. read may return fewer bytes than asked, and only
        // the n bytes actually read are copied, so this size affects speed only, not the digest.
        int DEFAULT_BUFFER_SIZE = 16384;
        // The whole file is collected in memory before hashing, growing as chunks arrive. For a
        // 1,048,576-byte file with full reads this takes 1,048,576 / 16384 = 64 reads, and
        // toByteArray then makes one more array of that size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Allocated once per file and reused on every read, since each write copies the bytes out
        // before the next read overwrites them.
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n;
        // By the InputStream contract, read with a non-zero length returns -1 at end of stream and
        // otherwise at least one byte, so every pass adds data and the loop ends at end of stream.
        // An empty file returns -1 on the first read and leaves content empty, and even zero bytes
        // still hash to a full 32-byte digest that the table must hold.
        while ((n = fileStream.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {
            // Only the first n bytes of the buffer are written, so leftover bytes from a longer
            // earlier read never reach the digest.
            baos.write(buffer, 0, n);
        }
        baos.flush();
        // toByteArray returns an array of exactly the written length, so the digest covers the
        // file's bytes and nothing else.
        byte[] content = baos.toByteArray();
        // A new MessageDigest per call means concurrent calls share no digest state.
        // digest(byte[]) hashes the whole array in one step and returns 32 bytes for SHA-256. If
        // no provider offers the algorithm, getInstance throws NoSuchAlgorithmException, which
        // check passes on through its throws clause.
        byte[] digest = MessageDigest
                .getInstance(MESSAGE_DIGEST_ALGORITHM)
                .digest(content);

        // Grows to 64 characters, two for each digest byte.
        StringBuffer hexString = new StringBuffer();
        // Runs digest.length times, which is 32 for SHA-256.
        for (int i = 0; i < digest.length; i++) {
            // 0xff & widens the signed byte to an int in 0..255, so a byte of -1 becomes 255
            // rather than -1, which toHexString would render as ffffffff. Values below 0x10 get a
            // leading zero: byte 0x0a gives 0a, keeping every byte at two characters. Without the
            // zero the string would be shorter than 64 characters and could not match any stored
            // value.
            if ((0xff & digest[i]) < 0x10) {
                hexString.append("0");
            }
            // toHexString of a value in 0..255 gives one or two lowercase digits: 255 gives ff,
            // and 128 (from byte -128) gives 80. Lowercase is the form the stored values use.
            hexString.append(Integer.toHexString((0xFF & digest[i])));
        }
        // The collected characters become an ordinary String, which check compares with equals
        // against the stored value.
        return new String(hexString);
    }

}
