/*
 * Evaluates a condition string, written with single-quoted tokens, against runtime properties. The
 * constructor splits the text on quotes. initData then records, for each compared name, its
 * operator in mOperations, its literal in mData and its position in mDataIdx, and adds each and/or
 * joiner to mKeywords. Callers supply values with setProperty and then call checkCondition. That
 * method tests every name through checkKeyword, which sends names containing appversion to a
 * version comparison, % to a device-based percentage bucket and the rest to a typed comparison in
 * executeOperation. It then folds the results left to right using the joiners.
 */
package com.brirenex.kms.appmanager.remote.config;

import com.brirenex.kms.auth.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RemoteConfigParser {

    /**
     * Runtime values keyed by lower-case name; each one is the left operand of its name's
     * comparison.
     */
    private HashMap<String, Object> mProperties = new HashMap<String, Object>();
    /**
     * The condition literal for each lower-case name, used as the right operand of that name's
     * comparison.
     */
    private HashMap<String, Object> mData = new HashMap<String, Object>();
    /**
     * Maps each name to its order of storage (0, 1, 2...); checkCondition uses this to line
     * results up with the joiners.
     */
    private HashMap mDataIdx = new HashMap();
    /**
     * Indexes 0 to 5 hold the comparison operators and 6 to 7 the joiners; the loops in initData
     * rely on that split.
     */
    private String[] mDefaultKeywords = new String[] { "!=", ">", "<", "==", ">=", "<=", "and", "or" };
    HashMap mOperations = new HashMap<String, String>();
    List<String> mKeywords = new ArrayList<String>();

    /**
     * Splitting on the quote leaves operators and joiners as separate pieces padded with spaces.
     * Those pieces are compared with spaces removed and stored bare, while names and literals keep
     * their spacing. For example, 'a' == '1' and 'b' > '2' splits into "", "a", " == ", "1", " and
     * ", "b", " > ", "2", and the padded pieces become "==", "and" and ">".
     */
    RemoteConfigParser(String condition) {
        String[] symbols = condition.split("'");
        String[] new_symbols = new String[symbols.length];
        for (int s = 0; s < symbols.length; s++) {
            String symbol = symbols[s].replaceAll(" ", "");

            boolean isKeyword = false;
            for (int i = 0; i < mDefaultKeywords.length; i++) {
                if (symbol.equals(mDefaultKeywords[i])) {
                    isKeyword = true;
                    break;
                }
            }

            if (isKeyword) {
                new_symbols[s] = symbol;
            } else {
                new_symbols[s] = symbols[s];
            }
        }
        initData(new_symbols);
    }

    /**
     * Keys are lower-cased to match the names stored by initData; setting the same key again
     * replaces its value.
     */
    public void setProperty(String key, Object value) {
        key = key.toLowerCase();
        mProperties.put(key, value);
    }

    /**
     * Walks the pieces once. A piece directly before a comparison operator becomes the pending
     * name and gets its operator. A piece directly after an operator is stored as that name's
     * value while a name is pending. Each joiner is queued and clears the pending pair. In the
     * example, a maps to == and 1 at index 0, b maps to > and 2 at index 1, and mKeywords holds
     * and.
     */
    private void initData(String[] symbols) {
        String temp_item_name = "";
        String temp_item_value = "";
        for (int i = 0; i < symbols.length; i++) {
            // The leading piece is skipped only when it is exactly one space. An empty leading
            // piece matches nothing in the steps below and has no effect.
            if (i == 0 && symbols[i].equals(" "))
                continue;

            boolean isKeyWord = false;
            for (int j = 0; j < 6; j++) {
                if (symbols[i].equals(mDefaultKeywords[j])) {
                    isKeyWord = true;
                    break;
                }
            }

            for (int j = 6; j < mDefaultKeywords.length; j++) {
                if (symbols[i].equals(mDefaultKeywords[j])) {
                    isKeyWord = true;
                    mKeywords.add(symbols[i]);

                    temp_item_value = "";
                    temp_item_name = "";
                    break;
                }
            }

            if (!isKeyWord) {
                // isStore is true when no name is pending; in that case this piece can only start
                // a new name.
                boolean isStore = temp_item_name.isEmpty();

                // When the pending name, as written, is already a key of mData, its literal has
                // been stored, so this piece is dropped and no new index is added.
                if (!isStore && mData.containsKey(temp_item_name)) {
                    temp_item_value = "";
                    temp_item_name = "";
                    continue;
                }

                // Setting isKeyWord on a name here stops the store step below from running for
                // that piece.
                for (int j = 0; j < 6; j++) {
                    if ((i < symbols.length - 1) && symbols[i + 1].equals(mDefaultKeywords[j])) {
                        temp_item_name = symbols[i];
                        // A name compared again is stored as name'index, a key that no quoted
                        // name can be, so each comparison keeps its own operator and literal.
                        if (mData.containsKey(temp_item_name.toLowerCase().trim())) {
                            temp_item_name = temp_item_name.toLowerCase().trim() + "'" + mDataIdx.size();
                        }
                        mOperations.put(temp_item_name.toLowerCase().trim(), symbols[i + 1]);
                        isKeyWord = true;
                        break;
                    }

                    if ((i > 0) && symbols[i - 1].equals(mDefaultKeywords[j])) {
                        temp_item_value = symbols[i];
                        break;
                    }
                }

                // The index is the map size before insertion, so names are numbered 0, 1, 2 in the
                // order they are stored.
                if (!isKeyWord && !isStore) {
                    mDataIdx.put(temp_item_name.toLowerCase().trim(), mDataIdx.size());
                    mData.put(temp_item_name.toLowerCase().trim(), temp_item_value);
                    continue;
                }
            }
        }
    }

    /**
     * After removing spaces, reads two hex characters per byte, high digit first: "0a ff" gives
     * 0x0A and (byte) 0xFF. An odd character count makes the final charAt(i + 1) throw
     * StringIndexOutOfBoundsException.
     */
    private static byte[] hexStringToByteArray(String s) {
        String str = s.replaceAll(" ", "");
        int len = str.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Builds the int little-endian, with b[0] as the lowest byte and b[3] as the highest. The
     * third term shifts b[2] left by 24 and then logically right by 8, placing it in bits 16 to
     * 23. So {0x01, 0x02, 0x03, 0x04} gives 0x04030201. The array needs at least four bytes.
     */
    public static int byte2int(byte[] b) {
        return  b[0] & 0xFF |
                (b[1] & 0xFF) << 8 |
                (b[2] & 0xFF) << 24 >>> 8 |
                (b[3] & 0xFF) << 24;
    }

    // The first character is the least significant hex digit.
    private long hexStringToLong(String hexString) {
        // Each character is weighted by 16 to the power of its position, built by repeated
        // multiplication: "321" gives 3 + 2*16 + 1*256 = 291.
        long ret = 0, tmp = 0;
        for (int i = 0; i < hexString.length(); i++) {
            long digit = 1;
            for (int j = i; j > 0; j--) {
                digit = digit * 16;
            }
            if (Character.isDigit(hexString.charAt(i))) {
                tmp = Integer.parseInt(String.valueOf(hexString.charAt(i)));
            } else {
                switch (hexString.charAt(i)) {
                    case 'a':
                        tmp = 10;
                        break;
                    case 'b':
                        tmp = 11;
                        break;
                    case 'c':
                        tmp = 12;
                        break;
                    case 'd':
                        tmp = 13;
                        break;
                    case 'e':
                        tmp = 14;
                        break;
                    case 'f':
                        tmp = 15;
                        break;
                    // Any other character, upper-case letters included, is skipped but still uses
                    // up its position. The %x format only emits lower case, so input from
                    // checkVersionOperation never reaches this branch.
                    default:
                        continue;
                }
            }
            ret += tmp * digit;
        }
        return ret;
    }

    /**
     * Compares the property version (value) with the condition literal (deviceVersion) by packing
     * each into a number. Only the first len parts, the shorter count, are used, so 1.2 and 1.2.5
     * compare as equal. Parts are written last to first as four hex digits each, reversed, and
     * hexStringToLong reads the first character as least significant, so 1.2.3 becomes
     * 0x000100020003. This keeps version order for up to four parts below 65536. A part that is not
     * an integer throws NumberFormatException out of checkCondition.
     */
    private boolean checkVersionOperation(String operation, String value, String deviceVersion) {
        String[] value_split = value.split("\\.");
        String[] deviceversion_split = deviceVersion.split("\\.");
        StringBuilder value_hex = new StringBuilder();
        StringBuilder deviceversion_hex = new StringBuilder();
        int len = deviceversion_split.length < value_split.length ? deviceversion_split.length : value_split.length;

        for(int i=len-1; i>=0; i--) {
            value_hex.append(new StringBuilder(String.format("%04x", Integer.parseInt(value_split[i]))).reverse());
        }

        for(int i=len-1; i>=0; i--) {
            deviceversion_hex.append(new StringBuilder(String.format("%04x", Integer.parseInt(deviceversion_split[i]))).reverse());
        }

        long value_long = hexStringToLong(value_hex.toString());
        long data_long = hexStringToLong(deviceversion_hex.toString());
        return executeOperation(operation, value_long, data_long);
    }

    /**
     * Passes the property as the left operand. A name with no property set passes null, which
     * matches no type and yields false.
     */
    private boolean checkOperation(String operation, Object value, Object databaseValue) {
        return executeOperation(operation, value, databaseValue);
    }

    /**
     * Buckets the device from 0 to 99 using the sum of its id's character codes modulo 100. With
     * no id, it instead draws a number from 0 to 100 on each call. The bucket is then compared
     * with the literal percentage. Bucket 0 counts as inside for > and >= and outside for < and
     * <=. For example, an id of "ab" sums to 97 + 98 = 195, bucket 95, so >= 50 passes. Any other
     * operator, != included, yields false.
     */
    private boolean inspectionPercentage(String operation, Object data) {
        boolean ret = false;
        // data is the condition literal for %; a non-integer throws NumberFormatException.
        int percent = Integer.parseInt(data.toString());
        String deviceUDID = AuthService.getInstance().getDeviceId();
        if( deviceUDID == null)
        {
            deviceUDID = "";
        }
        int random = new Random().nextInt( 101);
        if (operation.equals("==")) {
            if ( deviceUDID.isEmpty()) {
                if (random == percent)
                    ret = true;
            } else {
                long sum = 0;

                for(int i = 0; i < deviceUDID.length(); i++)
                {
                    sum += deviceUDID.charAt(i);
                }
                if( (sum % 100) == percent) {
                    ret = true;
                }
            }
        } else if (operation.equals(">=")) {
            if ( deviceUDID.isEmpty()) {
                if ((random == 0) || (random >= percent))
                    ret = true;
            } else {
                long sum = 0;

                for(int i = 0; i < deviceUDID.length(); i++)
                {
                    sum += deviceUDID.charAt(i);
                }
                sum = sum % 100;
                if ((sum == 0) || (sum >= percent)) {
                    ret = true;
                }
            }
        } else if (operation.equals(">")) {
            if ( deviceUDID.isEmpty()) {
                if ((random == 0) || (random > percent))
                    ret = true;
            } else {
                long sum = 0;

                for(int i = 0; i < deviceUDID.length(); i++)
                {
                    sum += deviceUDID.charAt(i);
                }
                sum = sum % 100;
                if ((sum == 0) || (sum > percent)) {
                    ret = true;
                }
            }
        } else if (operation.equals("<=")) {
            if ( deviceUDID.isEmpty()) {
                if ((random != 0) && (random <= percent))
                    ret = true;
            } else {
                long sum = 0;

                for(int i = 0; i < deviceUDID.length(); i++)
                {
                    sum += deviceUDID.charAt(i);
                }
                sum = sum % 100;
                if ((sum != 0) && (sum <= percent)) {
                    ret = true;
                }
            }
        } else if (operation.equals("<")) {
            if ( deviceUDID.isEmpty()) {
                if ((random != 0) && (random < percent))
                    ret = true;
            } else {
                long sum = 0;

                for(int i = 0; i < deviceUDID.length(); i++)
                {
                    sum += deviceUDID.charAt(i);
                }
                sum = sum % 100;
                if ((sum != 0) && (sum < percent)) {
                    ret = true;
                }
            }
        }

        // The outcome is stored in RemoteConfigService, 1 for pass and 2 for fail, and
        // checkKeyword reuses it in place of evaluating again.
        if(ret){
            RemoteConfigService.getInstance().setPercentageValue(1);
        }else{
            RemoteConfigService.getInstance().setPercentageValue(2);
        }

        return ret;
    }

    /**
     * Because the match uses indexOf, any name containing appversion, such as min_appversion, gets
     * the version comparison. For such a name the property must be set, or toString on null
     * throws.
     */
    private boolean checkKeyword(String key) {
        boolean result = false;
        // the property's name, without the 'index that initData adds to a repeated name
        String name = key.split("'")[0];

        if (name.indexOf("appversion") >= 0) {
            result = checkVersionOperation((String)mOperations.get(key), mProperties.get(name).toString(), mData.get(key).toString());
        }else if (name.equals("%")) {
            // A 1 or 2 stored by an earlier inspectionPercentage call decides % at once, so the
            // answer stays fixed instead of being drawn again.
            if(RemoteConfigService.getInstance().getPercentageValue() == 1){
                return true;
            }
            if(RemoteConfigService.getInstance().getPercentageValue() == 2){
                return false;
            }
            result = inspectionPercentage( (String)mOperations.get(key), mData.get(key));
        } else {
            result = checkOperation((String)mOperations.get(key), mProperties.get(name), mData.get(key));
        }
        return result;
    }

    /**
     * value1, the property or packed version, decides the comparison type, and value2 is parsed
     * from its text into that type. Ordering operators accept only Integer, Double and Long, and
     * and/or accept only pairs of Booleans. Any other type, a null, or a parse failure caught
     * below ends as false. Booleans compare as lower-case text, so true matches "TRUE".
     */
    private boolean executeOperation(String operation, Object value1, Object value2) {
        switch (operation) {
            case "==":
                try {
                    if (value1 instanceof Integer) {
                        if ((Integer)value1 == Integer.parseInt(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Double) {
                        if ((Double)value1 == Double.parseDouble(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Long) {
                        if ((Long)value1 == Long.parseLong(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof String) {
                        // For == the literal is trimmed before the string comparison.
                        if (value1.equals(value2.toString().trim())) {
                            return true;
                        }
                    } else if (value1 instanceof Boolean) {
                        if (value1.toString().toLowerCase().equals(value2.toString().toLowerCase())){
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case "!=":
                try {
                    if (value1 instanceof Integer) {
                        if ((Integer)value1 != Integer.parseInt(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Double) {
                        if ((Double)value1 != Double.parseDouble(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Long) {
                        if ((Long)value1 != Long.parseLong(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof String) {
                        if (!value1.equals(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Boolean) {
                        if (!value1.toString().toLowerCase().equals(value2.toString().toLowerCase())){
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case ">":
                try {
                    if (value1 instanceof Integer) {
                        if ((Integer)value1 > Integer.parseInt(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Double) {
                        if ((Double)value1 > Double.parseDouble(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Long) {
                        if ((Long)value1 > Long.parseLong(value2.toString())) {
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case "<":
                try {
                    if (value1 instanceof Integer) {
                        if ((Integer)value1 < Integer.parseInt(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Double) {
                        if ((Double)value1 < Double.parseDouble(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Long) {
                        if ((Long)value1 < Long.parseLong(value2.toString())) {
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case ">=":
                try {
                    if (value1 instanceof Integer) {
                        if ((Integer)value1 >= Integer.parseInt(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Double) {
                        if ((Double)value1 >= Double.parseDouble(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Long) {
                        if ((Long)value1 >= Long.parseLong(value2.toString())) {
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case "<=":
                try {
                    if (value1 instanceof Integer) {
                        if ((Integer)value1 <= Integer.parseInt(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Double) {
                        if ((Double)value1 <= Double.parseDouble(value2.toString())) {
                            return true;
                        }
                    } else if (value1 instanceof Long) {
                        if ((Long)value1 <= Long.parseLong(value2.toString())) {
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
            case "and":
                if (value1 instanceof Boolean && value2 instanceof Boolean) {
                    if ((Boolean)value1 && (Boolean)value2) {
                        return true;
                    }
                }
                break;
            case "or":
                if (value1 instanceof Boolean && value2 instanceof Boolean) {
                    if ((Boolean)value1 || (Boolean)value2) {
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Returns false when no property has been set. Every stored name is evaluated, including any %
     * check, before a joiner is applied, and refer maps each name's index to its result. The
     * results are folded strictly left to right with no precedence. For results true, false, true
     * and joiners or, and, the first step gives or(true, false) = true and the second gives
     * and(true, true) = true. The fold expects one more result than there are joiners.
     */
    public boolean checkCondition() {
        boolean result = false;

        if (mProperties.size() > 0) {
            HashMap refer = new HashMap();
            for (String key : mData.keySet()) {
                refer.put(mDataIdx.get(key), checkKeyword(key));
            }

            if (mKeywords.size() > 0) {
                String temp_key = "";
                boolean temp_data = false;
                boolean last_data = false;

                int pos = 0;
                for (int i = 0; i < refer.size(); i++) {
                    temp_key = mKeywords.get(pos);
                    temp_data = (boolean)refer.get(i);
                    if (pos == 0) {
                        // The first keyword combines the first two results.
                        i++;
                        // i was advanced so that the loop's own increment then moves past the
                        // second result.
                        last_data = executeOperation(temp_key, temp_data, (boolean)refer.get(i));
                    } else {
                        last_data = executeOperation(temp_key, last_data, temp_data);
                    }
                    pos++;
                }
                result = last_data;
            } else {
                // Without joiners, only the first stored name decides the outcome.
                result = (boolean)refer.get(0);
            }
        }

        return result;
    }

}
