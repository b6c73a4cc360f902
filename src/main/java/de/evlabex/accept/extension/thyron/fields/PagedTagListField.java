/*
 * Writes one page of a list of EMV tags as concatenated four-character ids and reads such ids back
 * into tag objects. The page window is fixed at construction. parseBytes ignores the window and
 * replaces the whole list with what it reads.
 */
package de.evlabex.accept.extension.thyron.fields;

import de.evlabex.accept.extension.thyron.Field;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.util.emv.EMVTags;
import de.evlabex.accept.sdk.util.emv.EmvTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PagedTagListField extends Field<List<EmvTag>> {

    int pageSize = 0;
    List<EmvTag> workerList = new ArrayList<>();
    int page = 0;

    public PagedTagListField(int TAG, int pageSize, int page, List<EmvTag> workerList) {
        super(TAG, VARIABLE_LENGTH);
        this.pageSize = pageSize;
        this.page = page;
        // The list passed in is copied into a new ArrayList, so later adds or removals on the
        // caller's list do not change the field.
        List<EmvTag> v = new ArrayList<>();
        v.addAll(workerList);
        setValue(v);
    }

    @Override
    public byte[] getBytes() {
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        String varTagKey;
        List<EmvTag> varList = getValue();
        // Writes indices from pageSize × page up to but excluding pageSize × (page + 1), capped by
        // the list size. For pageSize 10 and page 2 that is entries 20 to 29, and a page past the
        // end writes nothing.
        for (int j = pageSize * page; j < pageSize * (page + 1) && j < varList.size(); j++) {
            varTagKey = varList.get(j).getId();
            //pad short tag ids to four characters
            if (varTagKey.length() <= 2) {
                varTagKey = varTagKey + "00";
            }
            try {
                byteArray.write(varTagKey.getBytes());
            } catch (IOException exc) {
                L.e(this, "failed to write single tag key to stream", exc);
            }
        }
        return byteArray.toByteArray();
    }

    @Override
    public int parseBytes(byte[] data, int startPosition) {
        List<EmvTag> list = new ArrayList<>();
        int i = startPosition;
        int cnt = 0;
        ByteArrayOutputStream v = new ByteArrayOutputStream();
        while (true) {
            if (i >= data.length) break;
            if (isControlValue(data[i])) {
                break;
            }
            // A trailing "00" pad is dropped so that a padded "9A00" is looked up as "9A".
            v.write(data[i]);
            cnt++;
            i++;

            // Ids are taken four bytes at a time. Ids that EMVTags.find does not know are dropped,
            // and fewer than four bytes left before a control byte or the end of data are
            // discarded.
            if (cnt == 4) {
                byte[] id = v.toByteArray();
                if (id[2] == '0' && id[3] == '0') {
                    id = new byte[]{id[0], id[1]};
                }
                EmvTag tag = EMVTags.find(id);
                if (tag != null) {
                    list.add(tag);
                }

                v.reset();
                cnt = 0;
            }
        }
        setValue(list);
        return i;
    }
}
