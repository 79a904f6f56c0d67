/*
 * Keeps the state of one soft token (an HMAC seed, a counter and time origin, digit count and
 * config flags) and produces HOTP, TOTP and OCRA codes from it. Tokens come from the factory
 * create or from the public constructor, which also derives a label from a first OTP and applies a
 * config URI. serializeState seals the seed with a 3DES key that PBKDF2 derives from the PIN and
 * the key string, then writes the fields with DataOutputStream. loadState reads either of the two
 * layouts back, checks the PIN and decrypts the seed. The static flags checkDigitEnabled,
 * strictMode and truncationOffset are shared by every instance.
 */
package com.sdk.mobilesofttoken.client.stmAuthSDK;

import com.sdk.mobilesofttoken.crypto.CipherEngine;
import com.sdk.mobilesofttoken.crypto.engines.BlockCipher;
import com.sdk.mobilesofttoken.crypto.params.CipherParameters;
import com.sdk.mobilesofttoken.crypto.params.DesKeySpec;
import com.sdk.mobilesofttoken.client.stmAuthSDK.codec.Base32Encoder;
import com.sdk.mobilesofttoken.client.stmAuthSDK.codec.Base64Codec;
import com.sdk.mobilesofttoken.client.stmAuthSDK.compat.core.math.HexBigNumber;
import com.sdk.mobilesofttoken.client.stmAuthSDK.compat.core.random.RandomBytes;
import com.sdk.mobilesofttoken.client.stmAuthSDK.digest.Sha1Digest;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.ConfigException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.CryptoException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.SdkException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.exceptions.UriParseException;
import com.sdk.mobilesofttoken.client.stmAuthSDK.ocra.OcraCalculator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.otp.OtpCalculator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.pbkdf2.Pbkdf2Generator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.totp.TotpCalculator;
import com.sdk.mobilesofttoken.client.stmAuthSDK.util.ByteCodec;
import com.sdk.mobilesofttoken.client.stmAuthSDK.util.TokenUriParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

/**
 * Device is the core class to perform mobile token functions.
 * It generates OTPs (HOTP, TOTP, OCRA) and persists the token state.
 */

public class Device
{

    /**
     * Static, so it applies to every Device: it is passed to OtpCalculator for HOTP codes, and the
     * default constructor resets it to false.
     */
    protected static boolean checkDigitEnabled;
    /**
     * Static and shared across instances; the public and private constructors set it, and
     * applyConfig reads it so that extraFlag can be 1 only while it is false.
     */
    protected static boolean strictMode;
    /**
     * True after loadState reads the layout that starts with a dotted version string. It selects
     * the PIN check, the security-level key derivation and the block-by-block decryption, and it
     * decides whether an out-of-sync save uses the unversioned layout.
     */
    private boolean legacyFormat;
    /**
     * Static truncation offset handed to OtpCalculator for HOTP; it is 16 at class load and the
     * default constructor sets it to 16 again.
     */
    protected static int truncationOffset = 16;
    /**
     * Read from the unversioned layout and written back unchanged by an out-of-sync save.
     */
    protected byte[] secretKey;
    /**
     * PIN check value: 36 bytes (salt plus PBKDF2 result) from saltedPinDigest, or a 20-byte SHA-1
     * of the PIN, which loadState accepts once and replaces.
     */
    protected byte[] digest;
    /**
     * 0 in sync, 1 out of sync. Only loadState sets it to 1, when decryption fails under
     * syncStrict, and the value then stops serializeState from sealing the seed again.
     */
    protected int syncState;
    /**
     * The seed sealed under the PIN-derived key. A null value makes the next in-sync save seal the
     * seed afresh; a non-null value is written out as it is.
     */
    protected byte[] encryptedKey;
    /**
     * Epoch milliseconds; its last eight digits form the OCRA challenge behind the encrypted PIN
     * value that serializeState writes.
     */
    protected long createdTime;
    /**
     * Epoch milliseconds, refreshed by every OTP request.
     */
    protected long lastUsedTime;
    /**
     * HMAC key for every OTP kind: 20, 24 or 32 bytes after loading, or 24 random bytes while out
     * of sync.
     */
    protected byte[] seed;
    protected int otpDigits;
    /**
     * Appended to "HmacSHA" for TOTP; create sets 1 or 256. The OCRA suites built here name SHA1
     * whatever this holds.
     */
    protected int hmacVariant;
    /**
     * Salt for the PBKDF2 keys and source of the security-level digit; appendCheckDigit first
     * reduces a 16-character value.
     */
    protected String keyString;
    protected String deviceCode;
    /**
     * TOTP origin in milliseconds, subtracted from the clock before dividing by the step; at
     * construction it equals the starting counter.
     */
    protected long startTime;
    protected long counter;
    /**
     * Step in seconds for TOTP and for time-based OCRA.
     */
    protected int timeStep;
    protected String version;
    /**
     * 0 for event (counter) codes, 1 for time codes; generateOtp and generateOtpWithChallenge
     * throw ConfigException for any other value.
     */
    protected int tokenMode;
    /**
     * Config URI kept in the unversioned layout; loadState passes it to applyConfig to rebuild the
     * flags that layout does not store.
     */
    protected String label;
    /**
     * deviceCode plus the first two characters of an OTP, upper-cased, built by the public
     * constructor.
     */
    protected String tokenLabel;
    /**
     * 1 when the settings enable the label and strict mode is off; serializeState then writes
     * tokenLabel in the versioned layout.
     */
    protected int extraFlag;
    /**
     * 0 to 3 from getVariant; it is stored and restored with the versioned layout.
     */
    protected int variant;
    protected int option;

    //key management variables
    protected int encryptionMode;

    /**
     * Window length from the settings, 60 by default; the versioned layout stores it.
     */
    protected int windowSeconds;
    /**
     * Whole decrypted block from a versioned load, padding included; serializeState zeroes and
     * clears it.
     */
    private byte[] keyCache;
    
    /***
     * Initializes a Device object and variables
     */
    public Device() {
        // These are static fields, so the values set here change HOTP generation for every Device
        // instance, not just this one.
        truncationOffset = 16;
        checkDigitEnabled = false;
        syncState = 0; // in sync
        // A null encryptedKey makes the next in-sync serializeState seal the current seed afresh.
        encryptedKey = null;
    }

    /**
     * Constructor with various token parameters.
     * 
     * @param tokenMode - The token type mode. "0" for EVENT and "1" for TIME
     * @param seed - The seed generated and negotiated with the token authentication service (AAC).
     * @param digits - The OTP digits
     * @param variant - The HMAC variant
     * @param keyString - The key string used for derivation
     * @param counter - The initialization counter
     * @param timeStep - The time step for TOTP
     * @throws SdkException Critical SDK errors
     * @throws CryptoException Thrown when an internal cryptographic error occurs
     * @throws ConfigException Thrown when the SDK is not loaded or properly configured
     * @throws Exception Generic variety error
     */
    private Device ( int tokenMode, byte [] seed, int digits, int variant, String keyString, long counter, int timeStep ) throws SdkException,
        CryptoException, ConfigException, Exception
    {
        // Both timestamps are epoch milliseconds; lastUsedTime starts equal to createdTime and
        // every OTP request moves it.
        this.createdTime=new Date().getTime();
        this.lastUsedTime=createdTime;
        // The seed is copied, so later changes to the caller's array do not affect this token.
        this.seed = new byte[seed.length];
        System.arraycopy(seed,0,this.seed,0,seed.length);

        this.otpDigits=digits;

        this.hmacVariant=variant;

        this.keyString=keyString;

        // random device code seeded with the current time
        byte [] temp = new byte [5];
        // The generator is seeded with the decimal text of the millisecond clock. The five bytes
        // it yields are Base32-encoded into deviceCode.
        RandomBytes r = new RandomBytes( new StringBuffer().append( System.currentTimeMillis() ).toString().getBytes() );
        r.nextBytes(temp);
        deviceCode=Base32Encoder.encode(temp);

            // One value serves twice: as the HOTP starting counter and as the TOTP origin
            // startTime, which the TOTP paths subtract from the clock in milliseconds.
            this.startTime=counter;
            this.counter=counter;
            this.timeStep=timeStep;

        version="2.0.1.8"; //STM version code

        syncState = 0; // in sync
        encryptedKey = null;
        this.tokenMode = 0;
        strictMode = true; //first default
        label="";
        tokenLabel="";
        // tokenMode was zeroed above but no OTP is computed in between, so only the argument takes
        // effect.
        this.tokenMode = tokenMode;
        // The config fields get the same defaults applyConfig uses, except windowSeconds, which
        // takes timeStep here instead of 60. No config URI is parsed on this path, and tokenLabel
        // stays empty.
        this.extraFlag = 0;
        this.variant = 0;
        this.option = 0;
        this.encryptionMode = 0;
        this.windowSeconds=timeStep;

    }
    

    /**
     * Constructor with various token parameters.
     *
     * @param tokenMode The token type mode. "0" for EVENT and "1" for TIME
     * @param seed The seed of the token
     * @param digits The OTP digits
     * @param variant The HMAC variant
     * @param config The URI used to configure the token parameters
     * @param keyString The key string used for derivation
     * @param deviceCode ID of the device
     * @param counter the initial counter value
     * @param timeStep the time step for TOTP
     * @param version the STM version code
     * @param strictMode Enable a strict mode for token.
     * @throws SdkException Critical SDK errors
     * @throws CryptoException Thrown when an internal cryptographic error occurs
     * @throws ConfigException Thrown when the SDK is not loaded or properly configured
     */
    public Device ( int tokenMode, byte [] seed, int digits, int variant, String config,String keyString, String deviceCode, long counter, int timeStep, String version, boolean strictMode ) throws SdkException,
        CryptoException, ConfigException
    {

        // lastUsedTime is not assigned here directly; the generateOtp call below sets it.
        this.createdTime=new Date().getTime();
        this.seed = seed;
        this.otpDigits=digits;

        this.hmacVariant=variant; //hmac variant

        this.keyString=keyString;
        this.deviceCode=deviceCode;
        this.startTime=counter;
        this.counter=counter;
        this.timeStep=timeStep;

        this.version=version;
        
        syncState = 0; // in sync
        encryptedKey = null;
        this.tokenMode = 0; // event mode while computing the label
        // strictMode is static, so this also changes it for every other instance. It has to be set
        // before applyConfig runs, because applyConfig reads it to decide extraFlag.
        Device.strictMode = strictMode;
        
        //backup seed
        byte [] seedBak = new byte[seed.length];
        // seedBak keeps the full seed while this.seed is cut to 20 bytes for the label OTP.
        System.arraycopy (seed, 0, seedBak, 0, seed.length );
        
        // the label OTP is computed on the first 20 bytes of the seed
        byte[] temp = new byte[ 20 ];
        // A seed shorter than 20 bytes makes this copy throw IndexOutOfBoundsException.
        System.arraycopy (  this.seed, 0, temp, 0, 20 );
        this.seed = new byte[ temp.length  ];
        System.arraycopy( temp, 0, this.seed, 0, this.seed.length );
        // With tokenMode forced to 0, generateOtp computes an HOTP at the given counter and
        // increments it. After construction the counter is therefore one past startTime, and
        // lastUsedTime is set.
        String otpToken = this.generateOtp();
        otpToken = otpToken.substring(0,2);
        // Example: deviceCode "ab12" and an OTP of "483920" give the label "AB1248".
        this.tokenLabel = deviceCode + otpToken;
        this.tokenLabel = this.tokenLabel.toUpperCase();
        
        // The real mode and the full seed are restored only after the label is fixed, so time-mode
        // tokens still get an event-based label.
        this.tokenMode = tokenMode;
        this.seed = seedBak;
        // applyConfig resets extraFlag, variant, option, encryptionMode and windowSeconds from the
        // URI, or to their defaults when parsing fails.
        this.applyConfig( config );
        this.keyCache = null;

    }
    
    /**
     * Factory method to create a Device object
     * 
     * @param keyString - The key string used for derivation
     * @param seed - The seed generated and negotiated with the AAC service
     * @param digits - The OTP digits
     * @param counter - The HOTP moving factor
     * @param timeStep - The TOTP timeStep parameter
     * @param tokenMode - The token type mode. "0" for EVENT and "1" for TIME
     * @param cryptoVariant - Either of [SHA1 | SHA256]
     * @return created Device
     * @throws Exception Generic variety error
     */
    public static Device create ( String keyString, byte [] seed, int digits, long counter, int timeStep, int tokenMode, String cryptoVariant ) throws Exception {

        // The value becomes hmacVariant: 1 gives "HmacSHA1" and 256 gives "HmacSHA256" in the TOTP
        // paths. Any other cryptoVariant falls back to 1, and a null cryptoVariant throws
        // NullPointerException.
        int variant = 1;
        if (cryptoVariant.equalsIgnoreCase("SHA-256") || cryptoVariant.equalsIgnoreCase("SHA256"))
            variant = 256;

        // The private constructor skips the label OTP and config parsing, so a created token has
        // an empty tokenLabel and default config fields.
        return new Device( tokenMode, seed, digits, variant, keyString, counter, timeStep );
    }


    /**
     * Maps the two variant checks on the settings string to 0 to 3: the first check alone gives 1,
     * the second alone 2, both give 3 and neither gives 0. A ConfigException from either check
     * leaves 0, because the assignment happens only after both checks return.
     */
    private static int getVariant ( String configUri )
    {
        int variant = 0; //default variant

        try
        {
            if ( TokenUriParser.hasFirstVariant( configUri ) == true && TokenUriParser.hasSecondVariant( configUri ) == false )
            {
                variant = 1;
            }
            
            else if ( TokenUriParser.hasFirstVariant( configUri ) == true && TokenUriParser.hasSecondVariant( configUri ) == true )
            {
                variant = 3;
            }
            
            else if ( TokenUriParser.hasFirstVariant( configUri ) == false && TokenUriParser.hasSecondVariant( configUri ) == true )
            {
                variant = 2;
            }
        }
        catch ( ConfigException ex )
            {
            }

        return variant;

    }  

    
    /**
     * formats single digit into two digit
     * @param i
     * @return String
     */
    private static String twoDigits ( int i )
    {
        // Example: 7 gives "07" and 12 gives "12". Values with three or more digits pass through
        // unchanged, so the OCRA suite then carries the longer number.
        String ret = String.valueOf(i);
        if ( ret.length () == 1 ) ret = new StringBuffer("0").append(i).toString();
        return ret;
    }


    /**
     * generates Time based One time Password
     * @param timeCounter
     * @return Time based One Time Password
     * @throws Exception
     */
    private String computeTotp ( long timeCounter ) throws Exception
    {
        String timeHex = null;

        TimeZone.getDefault().useDaylightTime();

        // The seed as hex text, the key form TotpCalculator receives.
        String hexSeed = ByteCodec.bytesToHex( seed );
        // Elapsed steps = (timeCounter - startTime) / (timeStep * 1000), with both times in
        // milliseconds; stepHex is timeStep with three zeros appended. Example: startTime 0,
        // timeStep 30 and timeCounter 95000 give 95000 / 30000 = 3.
        HexBigNumber t = new HexBigNumber( new StringBuffer("0").append(timeCounter ).toString() );

        HexBigNumber T0 = new HexBigNumber( new StringBuffer("0").append( startTime ).toString() );

        String stepHex = new StringBuffer(String.valueOf( timeStep)).append("000").toString();
        T0 = ( t.subtract(T0) ).divide( new HexBigNumber( stepHex ));
        //Calculate Hmac variant
        String hmacAlgorithm = new StringBuffer("HmacSHA").append( hmacVariant ).toString();

        // The step count is rendered in base 16 and left-padded with zeros to 16 characters, an
        // 8-byte moving factor; step 3 becomes "0000000000000003".
        timeHex = new HexBigNumber( T0.toString() ).toString( 16 ).toUpperCase();

        while ( timeHex.length() < 16 ) timeHex = new StringBuffer("0").append(timeHex).toString();

        String output = TotpCalculator.generateTotp( hexSeed, timeHex, new StringBuffer().append( otpDigits ).toString(), hmacAlgorithm );

        if ( output != null ) return output;

        throw new CryptoException("TOTP One-Time Password generation algorithm returned null");
    }


    /**
     * generates One Time Password
     * @param challenge
     * @return One Time Password
     * @throws ConfigException
     * @throws CryptoException
     * @throws SdkException
     */
    private String generateOcra ( String challenge ) throws ConfigException, CryptoException, SdkException {
        // Counter-based OCRA suite carrying the challenge length as two digits. Example: otpDigits
        // 6 and an 8-character challenge give "OCRA-1:HOTP-SHA1-6:C-QA08".
        String suite  = new StringBuffer("OCRA-1:HOTP-SHA1-").append( otpDigits ) .append(":C-QA" ) .append( twoDigits( challenge.length() ) ).toString();
        String secret     = ByteCodec.bytesToHex( this.seed); 
        // The PIN, session and time inputs are all the hex of an empty byte array, so only the
        // counter and the question vary the result.
        String PIN     = ByteCodec.bytesToHex( "".getBytes() );
        String sessionID     = ByteCodec.bytesToHex( "".getBytes() );
        String timeHex     = ByteCodec.bytesToHex( "".getBytes() );

        //convert counter to hex
        String counterHex    = new String( ByteCodec.longToHex( this.counter) );

        String output = null;
        
        // Any exception from the calculator is replaced by a CryptoException without its cause,
        // and the counter is left unchanged.
        try
            {
                output = OcraCalculator.generateOcra(suite, secret, counterHex, challenge, PIN, sessionID, timeHex);
            }
        catch (Exception e)
            {
            throw new CryptoException("OCRA One-Time Password generation algorithm exception");
            }

        if ( output != null )
        {
            // The counter advances only on a non-null result, so a failed call can be retried at
            // the same counter.
            this.counter++;
            return output;
        }

        throw new CryptoException("OCRA One-Time Password generation algorithm returned null");

    }

    
/***
 * Sets different configuration parameters
 * @param configUri - Used to configure the token parameters.
 */
    private void applyConfig ( String configUri )
    {

        // Defaults are set first, so any parse failure below leaves a known state: all flags 0 and
        // a 60-second window.
        this.extraFlag = 0;
        this.variant = 0;

        this.option = 0;

        this.encryptionMode = 0;

        this.windowSeconds=60;

        TokenUriParser parser = null;

        try
        {
            // A malformed URI is swallowed and parser stays null, which leaves every default in
            // place.
            parser = new TokenUriParser( configUri );
        }
        catch ( UriParseException ex )
            {
            }
        catch ( ConfigException ex )
            {

            }

        if ( parser != null )
        {

            String settings = null;

            try
            {
                // If getSettings fails, settings stays null and is still passed to the checks
                // below; each check that throws ConfigException falls back to its default.
                settings = parser.getSettings();
            }
            catch ( ConfigException ex )
            {
                ex.printStackTrace();
            }

            try
            {
                // extraFlag is 1 only when strict mode is off and the settings enable the label;
                // serializeState then writes tokenLabel, and loadState reads it back.
                this.extraFlag = ( strictMode == false && TokenUriParser.isLabelEnabled( settings ) == true ) ? 1 : 0;
            }
            catch ( ConfigException ex )
            {
                this.extraFlag = 0;
            }

            // getVariant catches its own errors, so no try block is needed here.
            this.variant = getVariant( settings );
            try
            {
                this.option = ( TokenUriParser.isOptionEnabled( settings ) == true ) ? 1 : 0;
            }
            catch ( ConfigException ex )
            {
                this.option = 0;
            }


            try
            {
                // encryptionMode 0 makes serializeState write the encrypted PIN value and the PIN
                // check digest; any other value leaves both out.
                this.encryptionMode = TokenUriParser.getEncryptionMode( settings );
            }
            catch ( ConfigException ex )
            {
                this.encryptionMode = 0;
            }


            try
            {
                // Window length in seconds from the settings; a ConfigException restores 60.
                this.windowSeconds = TokenUriParser.getWindowSeconds( settings );
            }
            catch ( ConfigException ex )
            {
                this.windowSeconds = 60;
            }

    }
    
    }


    /**
     * Compares two byte arrays
     * @param a
     * @param b
     * @return true if the two arrays are the same
     */

    private static boolean arraysEqual ( byte[] a, byte[] b )
    {
        // The same reference, including both null, counts as equal; a single null does not.
        if ( a == b ) return true;

        if ( a == null || b == null )  return false;

        int length = a.length;

        if ( b.length != length ) return false;

        // Returns false at the first differing byte and true only when all bytes match.
        for ( int i = 0; i < length; i++) if ( a[i] != b[i] ) return false;

        return true;
    }


    /**
     * PIN check value kept in the state: a 16-byte salt followed by 20 bytes of PBKDF2 of the PIN
     * @param pin
     * @param salted a check value whose salt is used, or null for a new random salt
     * @return the check value
     */

    private static byte[] saltedPinDigest ( String pin, byte[] salted )
    {
        // Layout: bytes 0 to 15 are the salt and bytes 16 to 35 the 20-byte PBKDF2 result with
        // 10000 iterations. With salted null, all 36 bytes start random and the tail is then
        // overwritten, so only the salt stays random.
        byte [] value = new byte[36];

        if ( salted == null ) new RandomBytes().nextBytes( value );
        else System.arraycopy( salted, 0, value, 0, 16 );

        byte [] salt = new byte[16];
        System.arraycopy( value, 0, salt, 0, 16 );
        // Passing a stored value as salted reuses its salt, so the result equals the stored value
        // exactly when the same PIN is given; loadState compares this way. salted must hold at
        // least 16 bytes.
        System.arraycopy( new Pbkdf2Generator( pin.getBytes(), salt, 10000 ).derive( 20 ), 0, value, 16, 20 );

        return value;
    }


    /**
     * try generateOcra with counter 0, keeping the current counter
     * @param challenge
     * @return output or null on failure
     */

    private String tryGenerateOcra ( String challenge )
    {
        // The saved counter is put back on every return path, because generateOcra increments it
        // on success. serializeState therefore gets an OCRA value computed at counter 0,
        // independent of how far the token has counted.
        long savedCounter = this.counter;
        
        this.counter = 0;

        String output = null;

        try {
            output = generateOcra( challenge );
        } catch ( ConfigException ex) {
            this.counter = savedCounter;
            return null;
        } catch ( CryptoException ex) {
            this.counter = savedCounter;
            return null;
        }catch ( SdkException ex) {
            this.counter = savedCounter;
            return null;
        }

        this.counter = savedCounter;
        return output;

    }


    /**
     * generate one time password with challenge
     * @param challenge
     * @return One Time Password
     * @throws SdkException
     * @throws CryptoException
     * @throws ConfigException
     */

    private String generateOcraChallenge ( String [] challenge )
        throws SdkException, CryptoException , ConfigException
    {
        // The challenge parts are joined without separators. Example: {"12", "3456"} gives
        // "123456" and the suite suffix QA06.
        String question = "";
        for ( int i = 0; i < challenge.length ; i++ )
            question = new StringBuffer(question).append(challenge[i]).toString();


        String suite = new StringBuffer("OCRA-1:HOTP-SHA1-").append( otpDigits ) .append(":C-QA" )
            .append( twoDigits( question.length() ) ) .toString();

        String secret = ByteCodec.bytesToHex( this.seed);
        // Unlike the time variant, this path uses the current counter and increments it on
        // success, as HOTP does.
        String counterHex = new String( ByteCodec.longToHex( counter ) );
        String PIN = ByteCodec.bytesToHex( "".getBytes() );
        String sessionID = ByteCodec.bytesToHex( "".getBytes() );
        String timeHex = ByteCodec.bytesToHex( "".getBytes() );

        String output = null;
        
        try
        {
            output = OcraCalculator.generateOcra(suite, secret, counterHex, question, PIN, sessionID, timeHex);
        }
        catch (Exception e)
        {
            throw new CryptoException("OCRA One-Time Password generation algorithm exception");
        }
        if ( output != null)
        {
            counter++;
            return output;
        }


        throw new CryptoException("OCRA One-Time Password generation algorithm returned null");

    }


    /**
     * Takes the characters 4 to 14 of the key string and appends their check digit
     * @param keyString
     * @return the eleven characters followed by the check digit
     */
    private static String appendCheckDigit ( String keyString )
    {
        // keyString must have at least 15 characters, and characters 4 to 14 must all be decimal
        // digits; otherwise substring or parseInt throws.
        String digits = keyString.substring(4, 15);

        int sumOdd = 0;
        int sumEven = 0;
        int sum = 0;

        // Positions are counted from 1: odd positions are weighted 3 and even ones 1.
        for (int i=1; i<=digits.length(); i++)
        {
            if ((i%2)==0)
            {
                sumEven += Integer.parseInt(String.valueOf(digits.charAt(i-1)));
            }
            else
            {
                sumOdd += Integer.parseInt(String.valueOf(digits.charAt(i-1)));
            }
        }

        sum = sumOdd*3 + sumEven;
        sum = sum % 10;


        // The check digit is (10 - sum mod 10) mod 10. Example: "12345678901" gives an odd sum of
        // 26 and an even sum of 20, so 78 + 20 = 98, 98 mod 10 = 8, and the digit is 2, giving
        // "123456789012".
        if (sum!=0) sum = 10 - sum;

        // The result has 12 characters and starts with keyString's character at index 4, which
        // callers read as the security level.
        return new StringBuffer(digits).append(sum).toString();

    }


    /**
     * generate Time based OTP with challenge
     * 
     * @param challenge
     * @return String one time password, null when the algorithm fails
     * @throws SdkException
     * @throws CryptoException
     * @throws ConfigException
     */

    private String generateTimedOcra ( String [] challenge )
            throws SdkException, CryptoException , ConfigException
    {
        TimeZone.getDefault().useDaylightTime();

        String question = "";
        for (int i=0; i<challenge.length; i++)
            question = new StringBuffer(question).append(challenge[i]).toString();

        // Example: otpDigits 8, a 10-character question and timeStep 30 give
        // "OCRA-1:HOTP-SHA1-8:QA10-T30S". A timeStep other than 30 or 60 leaves the suite ending
        // in "-T".
        String suite = new StringBuffer("OCRA-1:HOTP-SHA1-").append(otpDigits).append(":QA")
            .append(twoDigits(question.length())).append("-T").toString();

        if (timeStep==60) suite =  new StringBuffer(suite).append("1M").toString();
        else if (timeStep==30) suite =  new StringBuffer(suite).append("30S").toString();

        String secret     = ByteCodec.bytesToHex(seed);

        byte [] empty = "".getBytes();
        // No counter input is given; the time field carries the moving factor instead.
        String counterHex     = ByteCodec.bytesToHex(empty);
        String PIN     = ByteCodec.bytesToHex(empty);
        String sessionID     = ByteCodec.bytesToHex(empty);
        // The time factor is whole Unix seconds divided by timeStep, and startTime is ignored. A
        // timeStep of 0 throws ArithmeticException.
        long n = System.currentTimeMillis()/1000;
        n = n/timeStep;

        String timeHex = new String( ByteCodec.longToHex(n) );

        String output = null;
        
        try
        {
            output = OcraCalculator.generateOcra(suite, secret, counterHex, question, PIN, sessionID, timeHex);
        }
        catch (Exception e)
        {
            // Failures return null instead of throwing, so generateOtpWithChallenge can return
            // null in time mode. The counter is never touched here.
            return null;
        }

        return output;

    }


    /**
     * Same computation as computeTotp, with the current clock as the time; it reads the counter
     * but never changes it.
     */
    private String generateCurrentTotp () throws Exception
    {
        String timeHex = null;

        TimeZone.getDefault().useDaylightTime();

        String hexSeed = ByteCodec.bytesToHex( seed );

        HexBigNumber t = new HexBigNumber( new StringBuffer("0").append(System.currentTimeMillis()).toString());

        HexBigNumber T0 = new HexBigNumber( new StringBuffer("0").append(this.startTime).toString());
        String stepHex = String.valueOf(new StringBuffer(String.valueOf(timeStep)).append("000"));

        T0 = (t.subtract(T0)).divide(new HexBigNumber( stepHex ));

        String hmacAlgorithm = new StringBuffer("HmacSHA").append(hmacVariant).toString();

        timeHex = new HexBigNumber(T0.toString()).toString(16).toUpperCase();
        while (timeHex.length() < 16) timeHex = new StringBuffer("0").append(timeHex).toString();

        String output = TotpCalculator.generateTotp( hexSeed, timeHex, new StringBuffer().append(otpDigits).toString (), hmacAlgorithm );

        if (output != null)  return output;
        else
            throw new CryptoException("TOTP One-Time Password generation algorithm returned null");
    }


    /**
     * return Token Mode (Event or Time)
     * @return token mode
     */
    public int getTokenMode()
    {
        return tokenMode;
    }


    /**
 * Restores the Device state from a byte array
 * @param buf
 * @param pinCode
 * @param label
 * @return 0 when loaded, 1 when the key could not be recovered, -1 on configuration or cipher setup errors
 * @throws IOException
 */
    public int loadState(byte[] buf, String pinCode, String label ) throws IOException
    {

        // syncStrict is true when the passed label string selects encryption mode 1. It decides
        // whether a failed seed decryption marks the token out of sync or returns 1.
        boolean syncStrict = false;

        try
        {
            syncStrict = TokenUriParser.getEncryptionMode(label) == 1;
        }
        catch ( ConfigException ex )
        {
            // A label that fails to parse stops loading before any field is read or changed.
            return -1;
        }

        ByteArrayInputStream baos = new ByteArrayInputStream(buf);
        DataInputStream daos = new DataInputStream(baos);
        try
        {
            byte[] storedKey;

            // The first string chooses the layout: the versioned layout starts with a version
            // containing a dot, while the other starts with the digits of createdTime.
            // serializeState writes both.
            this.version = daos.readUTF();

            if ((this.version).indexOf(".")==-1)
            {
                // Fields follow the order of serializeState's out-of-sync branch.
                legacyFormat = false;

                // this format starts with the creation time instead of the version
                this.createdTime = Long.parseLong( this.version );

                this.lastUsedTime = Long.parseLong( daos.readUTF() );
                this.tokenMode = Integer.parseInt( daos.readUTF() );
                this.hmacVariant = Integer.parseInt( daos.readUTF() );
                this.otpDigits = Integer.parseInt( daos.readUTF() );
                this.timeStep = Integer.parseInt( daos.readUTF() );

                this.startTime = Long.parseLong( daos.readUTF() );
                this.counter = Long.parseLong( daos.readUTF() );

                // label holds the config URI, re-applied by applyConfig below to restore the flags
                // this layout does not store.
                this.label = daos.readUTF();
                this.keyString = daos.readUTF();
                this.tokenLabel = daos.readUTF();
                this.deviceCode = daos.readUTF();

                storedKey = Base64Codec.decode( daos.readUTF() );
                // secretKey is read back so that an out-of-sync save can write it out again
                // unchanged.
                this.secretKey = Base64Codec.decode( daos.readUTF() );

                this.version = daos.readUTF(); // Read STM version code

                applyConfig( this.label );
            }

            else
            {
                // Fields follow the order of serializeState's main branch, after the version
                // string already read.
                legacyFormat = true;

                this.createdTime = Long.parseLong( daos.readUTF() );
                this.lastUsedTime = Long.parseLong( daos.readUTF() );
                this.tokenMode = Integer.parseInt( daos.readUTF() );
                this.hmacVariant = Integer.parseInt( daos.readUTF() );
                this.otpDigits = Integer.parseInt( daos.readUTF() );
                this.timeStep = Integer.parseInt( daos.readUTF() );
                this.startTime = Long.parseLong( daos.readUTF() );
                this.counter = Long.parseLong( daos.readUTF() );
                
                this.keyString = daos.readUTF();
                this.windowSeconds = Integer.parseInt( daos.readUTF() );
                this.extraFlag = Integer.parseInt( daos.readUTF() );

                // tokenLabel is present only when extraFlag was 1 at save time, mirroring the
                // conditional write.
                if ( this.extraFlag == 1 )
                    this.tokenLabel = daos.readUTF();

                storedKey = Base64Codec.decode( daos.readUTF() );

                // The sealed seed is kept in encryptedKey; while it is non-null, serializeState
                // writes it back instead of sealing the seed again.
                this.encryptedKey = new byte[ storedKey.length ] ;
                System.arraycopy( storedKey, 0, this.encryptedKey, 0, storedKey.length );
                this.encryptionMode = Integer.parseInt( daos.readUTF() );

                // The encrypted PIN value and the PIN check digest are in the stream only for
                // encryptionMode 0.
                if ( this.encryptionMode == 0 )
                {
                        this.secretKey = Base64Codec.decode( daos.readUTF() );
                        this.digest = Base64Codec.decode( daos.readUTF() );
                }

                this.variant = Integer.parseInt( daos.readUTF() );
                this.option = Integer.parseInt( daos.readUTF() );
            }

            // Every field is read before any key work, so a truncated stream fails with
            // IOException before the seed changes.
            daos.close();

            Pbkdf2Generator generator = null;

            if ( legacyFormat == true )
            {
                // The PIN is compared against a digest only in the versioned layout with
                // encryptionMode 0; in the other cases no digest is compared.
                if ( this.encryptionMode == 0 )
                {
                    Sha1Digest sha1 = new Sha1Digest();
                    byte [] pin = pinCode.getBytes();

                    sha1.update( pin, 0,  pin.length );
                    // a 20-byte value is the unsalted SHA-1 of an earlier save: the salted form replaces it
                    boolean result = arraysEqual( ( this.digest.length == 36 ) ? saltedPinDigest( pinCode, this.digest ) : sha1.digest() , this.digest );
                    System.out.println(">> track 1");

                    if ( !result )  return 1;
                    // After a match, a 20-byte SHA-1 check value is replaced by a salted 36-byte
                    // one, which the next save writes.
                    if ( this.digest.length != 36 ) this.digest = saltedPinDigest( pinCode, null );
                }

                int securityLevel = -1;
                String tempKeyString = null;

                // A 16-character key string is reduced to its check-digit form, so the salt and
                // the security level come from characters 4 to 14; a key string of any other
                // length is used whole.
                if ( this.keyString.length() == 16 )
                {
                    tempKeyString = appendCheckDigit( this.keyString );
                }
                else
                {
                    tempKeyString = this.keyString; //no need
                }

                // The first digit picks the PBKDF2 iteration count: 0 or out of range gives 1000,
                // 1 gives 500, 2 gives 50 and 3 gives 10000. Example: keyString "0000312345678901"
                // reduces to "31234567890" plus its check digit, which is level 3 and 10000
                // iterations. A non-digit throws NumberFormatException, reported as IOException.
                securityLevel = Integer.parseInt( tempKeyString.substring(0,1) );

                if ( securityLevel < 0 || securityLevel> 3) securityLevel = 0;
                if (securityLevel == 0 ) KeyDerivationConfig.iterationCount = 1000; //0
                else if (securityLevel==1) KeyDerivationConfig.iterationCount = 500; //1
                else if (securityLevel==2) KeyDerivationConfig.iterationCount = 50;  //2
                else if (securityLevel==3) KeyDerivationConfig.iterationCount = 10000; //3

                // KeyDerivationConfig.iterationCount is a shared static: it is read when the
                // generator is built and then reset to 5000, so the level-based count does not
                // outlast this call.
                generator = new Pbkdf2Generator( pinCode.getBytes(), tempKeyString.getBytes(), KeyDerivationConfig.iterationCount );
                KeyDerivationConfig.iterationCount = 5000;

            }

            else
            {
                String temp = this.getKeyString();
                // The unversioned layout uses the full key string and a fixed 50 iterations,
                // whatever the security level.
                generator = new Pbkdf2Generator( pinCode.getBytes(), temp.getBytes(), 50 );
            }

            // The same PIN and key string yield the same 24 bytes that serializeState derived when
            // sealing, which is what lets the stored seed decrypt.
            byte[] derivedKey = generator.derive( 24 );

            byte[] tempDerivedKey = new byte[24];
            System.arraycopy( derivedKey, 0, tempDerivedKey, 0, 24);

            // get the first 8 bytes of the derived 3DES key to be used as the IV
            byte[] IV = new byte[8];
            System.arraycopy( tempDerivedKey, 0, IV, 0, 8 );

            DesKeySpec desKeySpecS = new DesKeySpec( tempDerivedKey );

            if ( legacyFormat == true )
            {
                // The sealed seed is decrypted as separate 8-byte blocks with no chaining,
                // matching how serializeState sealed it. A 24-byte value yields a 20-byte seed,
                // and its last 4 bytes are padding.
                if ( this.encryptedKey.length == 24 )
                {
                    BlockCipher imp = new BlockCipher();
                    imp.init( false, desKeySpecS ); // decrypting

                    byte [] finale = new byte[24];
                    byte[] output = new byte[8];

                    for (int i=0; i<3; i++) //64 bits per block
                    {
                        imp.processBlock( storedKey, i*8, output, 0 );

                        System.arraycopy( output, 0, finale, i*8, 8 );
                    }

                    // keyCache keeps the whole decrypted block, padding included; serializeState
                    // prefers it over seed when sealing and wipes it after saving.
                    this.keyCache = new byte[24];

                    System.arraycopy( finale, 0, this.keyCache, 0, 24 );

                    this.seed = new byte[ 20 ];
                    System.arraycopy( finale, 0, this.seed, 0, 20 );

                }

                else if ( this.encryptedKey.length == 32 )
                {

                    BlockCipher imp = new BlockCipher();
                    imp.init( false, desKeySpecS ); // decrypting

                    byte [] finale = new byte[32];
                    byte[] output = new byte[8];

                    for (int i=0; i<4; i++) //64 bits per block
                    {
                        imp.processBlock( storedKey, i*8, output, 0 );
                        System.arraycopy( output, 0, finale, i*8, 8 );
                    }


                    this.keyCache = new byte[32];

                    System.arraycopy( finale, 0, this.keyCache, 0, 32 );

                    // A 32-byte value has no padding and becomes the seed whole. Lengths other
                    // than 24 and 32 leave the seed unchanged.
                    this.seed = new byte[ 32 ];
                    System.arraycopy( finale, 0, this.seed, 0, 32 );

                }

            }

            else
            {
                // The seed in this layout is decrypted in CBC mode through CipherEngine with the
                // derived IV, not block by block.
                CipherParameters cipherParams = new CipherParameters(desKeySpecS, IV );
                CipherEngine cb = new CipherEngine();
                // des-ede3-cbc
                boolean gotResult = cb.init( "1.2.840.113549.3.7", cipherParams );

                if ( !gotResult ) return -1;

                try
                {
                    gotResult = cb.decrypt( storedKey, 0, storedKey.length );
                }
                catch (Exception e)
                {
                    // Under syncStrict, a decryption exception does not end loading, which
                    // continues in the out-of-sync state; otherwise the method returns 1, the same
                    // code as a failed PIN check.
                    if ( syncStrict == true )
                        gotResult = false; // continue loading, out of sync
                    else
                        return 1;

                }

                if ( syncStrict == true && gotResult == false  )
                {
                    // out of sync: keep the encrypted key and use a random seed
                    syncState = 1;
                    // The sealed bytes are kept so that an out-of-sync save writes them back
                    // unchanged; OTPs computed meanwhile come from the random 24-byte seed.
                    this.encryptedKey = new byte[storedKey.length];
                    System.arraycopy(storedKey, 0, this.encryptedKey, 0, storedKey.length);
                    this.seed = new byte[24];
                    RandomBytes r = new RandomBytes();
                    r.nextBytes(this.seed );
                }
                else if ( syncStrict == false && gotResult == false )
                    return 1;
                else
                    this.seed = cb.getOutput();
                
            }

        }
        catch (NumberFormatException e)
        {
            // Bad numeric fields, including a non-digit security level, are reported as
            // IOException carrying the parse message.
            throw new IOException("Error in reviving Persistence object. Number Format Exception: [" + e.getMessage() + "]");
        }
        catch (IOException e)
        {
            throw new IOException("Error in reviving Persistence object. Exception: [" + e.getMessage() + "]");
        }

        System.out.println(">> resurrect ok");

        return 0;
    }


/**
 * return counter start time
 * @return start time
 */
    public long getStartTime()
    {
        return startTime;
    }


    /**
     * Generate new one time password
     * @return One Time Password
     * @throws SdkException
     * @throws CryptoException
     * @throws ConfigException
     */
    public String generateOtp() throws SdkException, CryptoException,
            ConfigException
    {

        String otp = null;
        // lastUsedTime is updated before the mode check, so it changes even when generation fails
        // or the mode is unknown.
        lastUsedTime=new Date().getTime();

        if ( tokenMode == 0 ) // event
        {
            // checkDigitEnabled and truncationOffset are the static values shared by every Device.
            otp = OtpCalculator.computeOtp (seed, counter, otpDigits, checkDigitEnabled, truncationOffset);
            if ( otp != null )
            {
                // Only event mode advances the counter; time mode leaves it alone.
                counter++;
                return otp;
            }
            throw new CryptoException("HOTP One-Time Password generation algorithm returned null");
        }

        if ( tokenMode == 1 ) // time
        {
            try
            {
                return generateCurrentTotp();
            }
            catch (Exception e)
            {
                // The TOTP cause is dropped, so callers see only a CryptoException.
                throw new CryptoException("TOTP Algorithm");
            }
        }

        throw new ConfigException("Token Mode: [" + tokenMode + "] (Event=0 | Time=1) not initialized or unknown in Device object");
    }

    /**
     * generates OTP with the given challenge
     * @param challenge
     * @return One Time Password
     * @throws SdkException
     * @throws CryptoException
     * @throws ConfigException
     */
    public String generateOtpWithChallenge ( String [] challenge ) throws SdkException, CryptoException, ConfigException
    {

        // lastUsedTime changes before the mode is checked, just as in generateOtp.
        lastUsedTime=new Date().getTime();

        if ( tokenMode == 0 ) // event
        {
            // Event mode consumes a counter step; time mode does not and can return null.
            return generateOcraChallenge( challenge );
        }

        if ( tokenMode == 1 ) // time
        {
            return generateTimedOcra( challenge );
        }

        throw new ConfigException("Token Mode: ["+tokenMode+"] (Event=0 | Time=1) not initialized or unknown in Device object");
    }


    /**
     * reset encryptedKey
     */
    public void clearKey()
    {
        // With encryptedKey null and the token in sync, the next serializeState seals the current
        // seed under the PIN it is given.
        encryptedKey = null;
    }


    /**
     * serialize object and return data in byte array
     * @param pin
     * @return data
     * @throws IOException
     * @throws CryptoException
     */
    public byte [] serializeState( String pin ) throws IOException , CryptoException
    {
    byte [] temp = null;
    int securityLevel;

        // Out of sync, the seed is not sealed again: the sealed key from storage, and for the
        // unversioned layout the stored secretKey, are written back.
        if ( syncState == 1 ) // out of sync
        {
            if ( legacyFormat == false )
                temp = secretKey.clone(); // a copy: temp is wiped below
        }
        
        else
        {

            // In sync, the seed is sealed again only when no sealed key is held; after a versioned
            // load encryptedKey is set, so that stored value is written as it is.
            if ( this.encryptedKey == null ) //normal running or no keyCache set.
            {
                String temp2 = null;
                

                // Same check-digit and security-level derivation as loadState, so a later load
                // with the same PIN derives the same key.
                if ( this.keyString.length() == 16 )
                {
                    temp2 = appendCheckDigit( this.keyString );
                }
                else
                {
                    temp2 = this.keyString; //no need
                }

                securityLevel = Integer.parseInt( temp2.substring(0,1) );
                if ( securityLevel < 0 || securityLevel> 3) securityLevel = 0;
                if (securityLevel == 0 ) KeyDerivationConfig.iterationCount = 1000; //0
                else if (securityLevel==1) KeyDerivationConfig.iterationCount = 500; //1
                else if (securityLevel==2) KeyDerivationConfig.iterationCount = 50;  //2
                else if (securityLevel==3) KeyDerivationConfig.iterationCount = 10000; //3

                Pbkdf2Generator generator = new Pbkdf2Generator( pin.getBytes(), temp2.getBytes(), KeyDerivationConfig.iterationCount );
                KeyDerivationConfig.iterationCount = 5000;
                
                temp2 = null;

                byte[] derivedKey = generator.derive(24);
                byte[] tempDerivedKey = new byte[24];
                System.arraycopy(derivedKey, 0, tempDerivedKey, 0, 24);
                // get the first 8 bytes of the derived 3DES key
                byte[] IV = new byte[8];
                System.arraycopy( tempDerivedKey, 0, IV, 0, 8 );

                DesKeySpec desKeySpecS = new DesKeySpec( tempDerivedKey );

            // keyCache, when present, holds the full decrypted block with its original padding,
            // which is sealed instead of the 20-byte seed.
            byte [] currentSeed = ( this.keyCache == null ) ? this.seed : this.keyCache;

            // 20-byte seeds get 4 random padding bytes to fill three 8-byte blocks; 24-byte ones
            // are sealed as they are. A seed of any other length than 20, 24 or 32 leaves
            // encryptedKey null.
            if ( currentSeed.length == 20 || currentSeed.length == 24 )
            {
                byte[] paddingBytes = new byte[4];

                RandomBytes r = new RandomBytes();
                r.nextBytes(paddingBytes);

                byte[] seedWithPadding = new byte[24];
                System.arraycopy( currentSeed, 0, seedWithPadding, 0, currentSeed.length );

                if ( currentSeed.length == 20 )
                    System.arraycopy( paddingBytes, 0, seedWithPadding, currentSeed.length, 4 );

                BlockCipher imp = new BlockCipher();
                imp.init( true, desKeySpecS );

                    byte [] finale = new byte[24];
                    byte[] output = new byte[8];

                    // Each 8-byte block is encrypted on its own, the form loadState's versioned
                    // path decrypts.
                    for (int i=0; i<3; i++) //64 bits per block
                    {
                        imp.processBlock( seedWithPadding, i*8, output, 0 );

                        System.arraycopy( output, 0, finale, i*8, 8 );
                    }
                    
                    this.encryptedKey = new byte[24];

                    System.arraycopy( finale, 0, this.encryptedKey, 0, 24 );

            }

            else if ( currentSeed.length == 32 )
            {
                byte[] paddingBytes = new byte[4];

                RandomBytes r = new RandomBytes();
                r.nextBytes(paddingBytes);

                // 32 bytes fill four blocks exactly, so nothing is appended to the seed.
                byte[] seedWithPadding = new byte[32];
                System.arraycopy( currentSeed, 0, seedWithPadding, 0, currentSeed.length );


                BlockCipher imp = new BlockCipher();
                imp.init( true, desKeySpecS );
                byte [] finale = new byte[32];
                byte[] output = new byte[8];

                for (int i=0; i<4; i++) //64 bits per block
                {
                    imp.processBlock( seedWithPadding, i*8, output, 0 );

                    System.arraycopy( output, 0, finale, i*8, 8 );
                }

                this.encryptedKey = new byte[32];

                System.arraycopy( finale, 0, this.encryptedKey, 0, 32 );

            }

                // encryptionMode 0 gets a fresh salted PIN check value with a new random salt; any
                // other mode keeps no digest.
                if ( this.encryptionMode == 0 )
                {
                    this.digest = saltedPinDigest( pin, null );
                }
                else
                {
                    this.digest = null;
                }

                
            }

        }

        // keyCache is zeroed by copying a fresh zero array over it and then dropped, so the
        // decrypted block does not outlive the save.
        if ( this.keyCache != null  )
        {
            byte [] reArray = new byte[ keyCache.length ];
            System.arraycopy( reArray, 0, this.keyCache, 0, reArray.length );
            reArray = null;
            this.keyCache = null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream daos = new DataOutputStream(baos);

        // A token loaded from the unversioned layout and out of sync is written back in that
        // layout. It starts with createdTime, so loadState recognises it by the missing dot.
        if ( syncState == 1 && legacyFormat == false )
        {
            try
            {
                daos.writeUTF( String.valueOf( getCreatedTime() ) );
                daos.writeUTF( String.valueOf( getLastUsedTime() ) );
                daos.writeUTF( String.valueOf( getTokenMode() ) );
                daos.writeUTF( String.valueOf( hmacVariant ) );
                daos.writeUTF( String.valueOf( otpDigits ) );
                daos.writeUTF( String.valueOf( timeStep ) );

                daos.writeUTF( String.valueOf( getStartTime() ) );
                daos.writeUTF( String.valueOf( getCounter() ) );

                daos.writeUTF( label );
                daos.writeUTF(getKeyString());
                daos.writeUTF(getTokenLabel());
                daos.writeUTF(deviceCode);

                // The sealed key read at load time, followed by the copy of secretKey held in
                // temp.
                byte [] tempkey = Base64Codec.encode( this.encryptedKey );
                daos.writeUTF( new String(tempkey) );
                tempkey = null;

                tempkey = Base64Codec.encode( temp );
                daos.writeUTF( new String(tempkey) );
                tempkey = null;


                // The version string comes last in this layout, and loadState reads it last.
                daos.writeUTF( version );

                daos.flush();
            }
            catch (IOException e)

            {
                throw new IOException("Error in creating Persistence object. Exception: [" + e.getMessage() + "]");
            }
            
        }

        else
        {
            String tempTime = String.valueOf( createdTime );
            // The last 8 digits of createdTime form the OCRA challenge; example: createdTime
            // 123456789012 gives "56789012". tryGenerateOcra computes it at counter 0, so the
            // result does not depend on the token's counter.
            String tempTo = tempTime.substring( (tempTime.length() - 8) , tempTime.length() );
            String generatedOCRA = this.tryGenerateOcra( tempTo );

            if ( keyString.length() == 16 )
            {
                tempTo = appendCheckDigit( this.keyString );
            }
            else
            {
                tempTo = this.keyString; //no need
            }

            securityLevel = Integer.parseInt( tempTo.substring(0,1) );
            if ( securityLevel < 0 || securityLevel> 3) securityLevel = 0;
            if (securityLevel == 0 ) KeyDerivationConfig.iterationCount = 1000; //0
            else if (securityLevel==1) KeyDerivationConfig.iterationCount = 500; //1
            else if (securityLevel==2) KeyDerivationConfig.iterationCount = 50;  //2
            else if (securityLevel==3) KeyDerivationConfig.iterationCount = 10000; //3

            // This key comes from the OCRA value rather than the PIN, with the key string's check
            // form as salt. It encrypts the PIN itself, and the result is stored in the secretKey
            // field when encryptionMode is 0.
            Pbkdf2Generator generator = new Pbkdf2Generator( generatedOCRA.getBytes(), tempTo.getBytes(), KeyDerivationConfig.iterationCount );
            KeyDerivationConfig.iterationCount = 5000;

            tempTo = null;

            byte[] derivedKey = generator.derive(24);
            byte[] tempDerivedKey = new byte[24];
            System.arraycopy(derivedKey, 0, tempDerivedKey, 0, 24);

            // get the first 8 bytes of the derived 3DES key to be used as the IV
            byte[] IV = new byte[8];
            System.arraycopy( tempDerivedKey, 0, IV, 0, 8 );

            DesKeySpec desKeySpecS = new DesKeySpec( tempDerivedKey );

            CipherParameters cipherParams = new CipherParameters(desKeySpecS, IV );
            CipherEngine cb = new CipherEngine();

            // des-ede3-cbc
            boolean gotResult = cb.init( "1.2.840.113549.3.7", cipherParams );

            if ( !gotResult )
            {
                throw new CryptoException("3DES ENCRYPTION FAILED");
            }
            
            byte [] pinByte = pin.getBytes();
            // CipherEngine encrypts the PIN bytes in CBC mode with the derived IV.
            gotResult = cb.encrypt( pinByte, 0,  pinByte.length );

            pinByte = null;

            if ( !gotResult )
            {
                throw new CryptoException("3DES ENCRYPTION FAILED");
            }

            temp = cb.getOutput();

            cb = null;

            try
            {

                // This layout starts with a version string that contains dots, which is how
                // loadState picks the versioned branch.
                daos.writeUTF( "2.0.1.8" );

                daos.writeUTF( String.valueOf( getCreatedTime() ) );
                daos.writeUTF( String.valueOf( getLastUsedTime() ) );
                daos.writeUTF( String.valueOf( getTokenMode() ) );
                daos.writeUTF( String.valueOf( hmacVariant ) );
                daos.writeUTF( String.valueOf( otpDigits ) );
                daos.writeUTF( String.valueOf( timeStep ) );

                daos.writeUTF( String.valueOf( getStartTime() ) );
                daos.writeUTF( String.valueOf( getCounter() ) );

                daos.writeUTF(getKeyString());
                daos.writeUTF(String.valueOf(getWindowSeconds()));
                daos.writeUTF(String.valueOf(extraFlag));
                // Written only when extraFlag is 1, under the same condition loadState reads it.
                if (extraFlag == 1) daos.writeUTF(getTokenLabel());

                byte [] tempkey = Base64Codec.encode( this.encryptedKey );

                daos.writeUTF( new String(tempkey) );
                tempkey = null;

                daos.writeUTF(String.valueOf(this.encryptionMode));

                // Only encryptionMode 0 writes the encrypted PIN and the digest, matching the
                // condition under which loadState reads them.
                if ( this.encryptionMode == 0 )
                {

                    tempkey = Base64Codec.encode( temp );

                    daos.writeUTF(new String(tempkey));
                    tempkey = null;

                    tempkey = Base64Codec.encode( this.digest );
                    daos.writeUTF(new String(tempkey));
                    tempkey = null;

                }

                // variant and option close the record in the order loadState reads them.
                daos.writeUTF(String.valueOf(variant));
                daos.writeUTF(String.valueOf(option));
                daos.flush();
                
            }
            
            catch (IOException e)
            {
                throw new IOException("Error in creating Persistence object. Exception: [" + e.getMessage() + "]");
            }
        }

        if ( this.encryptedKey != null && syncState == 0 ) // out of sync the key is kept for the next save
        {
            // Zeroing copies a fresh zero array over the sealed key before the reference is
            // dropped.
            byte [] reArray = new byte[ encryptedKey.length ];
            System.arraycopy( reArray, 0, this.encryptedKey, 0, reArray.length );
            reArray = null;
            this.encryptedKey = null; // the next save seals the seed anew
        }

        if ( this.digest != null  )
        {
            // The digest bytes are zeroed in place after being written; the field keeps the zeroed
            // array.
            byte [] reArray = new byte[ digest.length ];
            System.arraycopy( reArray, 0, this.digest, 0, reArray.length );
            reArray = null;
        }
        
        if ( temp != null  )
        {
            // temp held either the copied secretKey or the encrypted PIN; both are zeroed once
            // written.
            byte [] reArray = new byte[ temp.length ];
            System.arraycopy( reArray, 0, temp, 0, reArray.length );
            reArray = null;
        }

        return baos.toByteArray();
        
    }

    
     /**
     * returns the TOTP values of one minute and of half a minute ago
     * @return the two time based OTPs
     * @throws SdkException
     * @throws CryptoException
     * @throws ConfigException
     * @throws Exception
     */

    public String[] getTimeChallenges () throws SdkException, CryptoException,
            ConfigException, Exception
    {

        String currentOTP1 = null;
        String currentOTP2 = null;
        
        // Any mode other than 0 is treated as time based. The two codes come from the TOTP steps
        // containing the instants 60 and 30 seconds before now; with a 30-second step these are
        // the two steps before the current one.
        if ( tokenMode != 0 )
        {
            long baseTime = System.currentTimeMillis();
            currentOTP1 = computeTotp( baseTime - 60000L );
            currentOTP2 = computeTotp( baseTime - 30000L );
        }

        else
        {
            throw new Exception("Event type token not supported.");
        }

        return (new String [] { currentOTP1, currentOTP2 });
    }
    
    
    /**
     * returns Time WindowSeconds
     * @return WindowSeconds
     */
    public int getWindowSeconds()
    {
        // 60 unless the settings set it; the private constructor uses timeStep instead.
        return windowSeconds;
    }

    
    /**
     * returns HOTP counter value
     * @return counter value
     */
    public long getCounter()
    {
        return counter;
    }

    /**
     * 
     * @return keyString
     */
    public String getKeyString()
    {
        return keyString;
    }

    public int getEncryptionMode()
    {
        return encryptionMode;
    }

    public long getCreatedTime()
    {
        return createdTime;
    }

    public String getTokenLabel() { return tokenLabel; }

    public long getLastUsedTime()
    {
        return lastUsedTime;
    }

    public String getVersion()
    {
        return version;
    }


}
