/*
 * List of tag id strings: getBytes writes every id back to back, padding ids of up to two
 * characters with "00". parseBytes splits incoming text on FS into ids.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.sdk.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TagListField extends Field<List<String>> {

    public TagListField(int TAG, int length){
        super(TAG, length, true);
        setValue((new ArrayList<>()));
    }

    @Override
    public byte[] getBytes() {
        List<String> keys = getValue();
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        for (String k : keys) {
            //pad short tag ids to four characters
            if (k.length() <= 2) {
                k = k + "00";
            }
            try {
                byteArray.write(k.getBytes());
            } catch (IOException exc) {
                L.e(this, "Failed to write single tag key to stream", exc);
            }
        }

        return byteArray.toByteArray();
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        int i = startPosition;
        //tag FS or US
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        while (true) {
            if (i >= data.length) break;
            // FS and US are passed as exceptions to the control-byte test, so FS reaches the
            // separator branch below instead of ending the field.
            if (isControlValueWithException(data[i], new int[]{FieldConstant.FS.value(), FieldConstant.US.value()})) {
                break;
            }
            /*
             * here FS is the separator
             * */
            if (data[i] == FieldConstant.FS.value()) {
                String temp = new String(v.toByteArray());
                // Ids are appended to the list already held, so parsing twice accumulates entries;
                // two FS bytes in a row add an empty string.
                getValue().add(temp);
                v.reset();
            } else {
                v.write(data[i]);
            }
            i++;
        }

        // The last id has no FS after it and is added here: for '9','A',FS,'5','F','2','A' the
        // list becomes ["9A", "5F2A"].
        if(v.size()>0){
            String temp = new String(v.toByteArray());
            getValue().add(temp);
            v.reset();
        }

        return i;
    }

}
