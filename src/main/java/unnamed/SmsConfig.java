package unnamed;

import com.bluetooth.api.storage.DataStore;
import com.bluetooth.api.storage.RecordCursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

/**
 * Record tags in the store: 0 = configuration, 1 = network type,
 * 2 = service type, 3 = price plans, 4 = region.
 */
public final class SmsConfig {

    /**
     * Built eagerly when the class loads, so the bundled defaults and every stored record are read
     * once, before the first getInstance call returns.
     */
    private static SmsConfig instance = new SmsConfig();
    private String serviceNumber;
    private ChannelInfo[] channels;
    private NamePair[] products;
    private SmsPayRecord[] operators;
    private SmsPayRecord operator;
    private ChannelInfo channel;
    private ConfigUpdateListener updateListener;
    private String region;
    private boolean enabled;
    private int networkType;
    private int defaultChannelIndex;
    private String version;
    private String subVersion;
    private String extraInfo;
    private String blockedRegions;
    private String storeName = "XunYangPay";
    private int serviceType = -1;
    private ServerSelector serverSelector = new ServerSelector();
    private Vector pricePlans = new Vector();
    private String smsc;

    private SmsConfig() {
        // A missing property becomes the literal text "null". findOperator treats that text as no
        // SMS center and answers with its fallback record.
        smsc = System.getProperty("wireless.messaging.sms.smsc");
        if (smsc == null) {
            smsc = "null";
        }
        // Defaults go in first so every field is set even when the store holds no configuration
        // record. loadConfig then overwrites them from the stored copy, and the later loaders add
        // the separately tagged values.
        loadDefaultConfig();
        loadConfig();
        loadNetworkType();
        loadServiceType();
        loadPricePlans();
        loadRegion();
    }

    private void loadDefaultConfig() {
        // The bundled resource holds the configuration body only, with no leading tag int, unlike
        // the store's tag 0 record.
        InputStream in = MIDPHelper.getResourceAsStream("/test.txt");
        parseConfig(new DataInputStream(in));
    }

    public static SmsConfig getInstance() {
        return instance;
    }

    private void loadServiceType() {
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(2), null, false);
            while (re.hasNext()) {
                ByteArrayInputStream bin =
                        new ByteArrayInputStream(re.nextRecord());
                DataInputStream in =
                        new DataInputStream(bin);
                int tag = in.readInt();
                if (tag == 2) {
                    // Stays -1 when no tag 2 record exists.
                    serviceType = in.readInt();
                }
                in.close();
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadNetworkType() {
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(1), null, false);
            while (re.hasNext()) {
                ByteArrayInputStream bin =
                        new ByteArrayInputStream(re.nextRecord());
                DataInputStream in =
                        new DataInputStream(bin);
                int tag = in.readInt();
                if (tag == 1) {
                    // Stays 0 when no tag 1 record exists.
                    networkType = in.readInt();
                }
                in.close();
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadRegion() {
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(4), null, false);
            while (re.hasNext()) {
                ByteArrayInputStream bin =
                        new ByteArrayInputStream(re.nextRecord());
                DataInputStream in =
                        new DataInputStream(bin);
                int tag = in.readInt();
                if (tag == 4) {
                    // Stays null when no tag 4 record exists.
                    region = in.readUTF();
                }
                in.close();
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadPricePlans() {
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(3), null, false);
            while (re.hasNext()) {
                byte[] data = re.nextRecord();
                // Cleared per record, so with several tag 3 records only the last one's plans
                // remain. With none, the list stays empty.
                pricePlans.removeAllElements();
                ByteArrayInputStream bin =
                        new ByteArrayInputStream(data);
                DataInputStream in =
                        new DataInputStream(bin);
                // A short or corrupt record stops here and keeps the plans read before the
                // failure. The loop then goes on to the next record.
                try {
                    int tag = in.readInt();
                    if (tag == 3) {
                        int count = in.readInt();
                        for (int i = 0; i < count; ++i) {
                            // Each plan is two ints, price first. serializePricePlans writes
                            // getPrice then getLevel in the same order, so the two must change
                            // together.
                            int price = in.readInt();
                            int num = in.readInt();
                            Ticket info = new Ticket(price, num);
                            info.enter();
                            pricePlans.addElement(info);
                        }
                    }
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layout is tag 3, the plan count, then one price int and one level int per plan. Two plans
     * take 4 + 4 + 2 × 8 = 24 bytes. Returns null if writing fails.
     */
    private byte[] serializePricePlans() {
        ByteArrayOutputStream bout =
                new ByteArrayOutputStream();
        DataOutputStream out =
                new DataOutputStream(bout);
        byte[] data = null;
        try {
            out.writeInt(3);
            out.writeInt(pricePlans.size());
            for (int i = 0; i < pricePlans.size(); ++i) {
                Ticket info =
                        (Ticket) pricePlans.elementAt(i);
                out.writeInt(info.getPrice());
                out.writeInt(info.getLevel());
            }
            out.flush();
            data = bout.toByteArray();
            bout.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    private void loadConfig() {
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(0), null, false);
            while (re.hasNext()) {
                ByteArrayInputStream bin =
                        new ByteArrayInputStream(re.nextRecord());
                DataInputStream in =
                        new DataInputStream(bin);
                int tag = in.readInt();
                // parseConfig closes this stream itself when it finishes. A short or broken record
                // is replaced by the bundled defaults, as a failing store is.
                if (tag == 0 && !parseConfig(in)) {
                    loadDefaultConfig();
                }
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any store failure, including one in the middle of a record, re-parses the bundled
            // defaults over whatever was read.
            loadDefaultConfig();
        }
    }

    /**
     * Picks the first channel whose service URL contains the operator's number and whose rank
     * equals the operator's count. Returns null when none fits.
     */
    private ChannelInfo findChannel(SmsPayRecord opinfo) {
        System.out.println(new StringBuffer("\u5730\u533a:").append(opinfo.getNumber()).toString());
        System.out.println(new StringBuffer("\u7f51\u7edc:").append(opinfo.getCount()).toString());
        for (int i = 0; i < channels.length; ++i) {
            if (channels[i].getServiceUrl().indexOf(opinfo.getNumber()) != -1) {
                if (channels[i].getRank() == opinfo.getCount()) {
                    return channels[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns false when the data ends early or is malformed; the fields read before then keep
     * their new values.
     */
    private boolean parseConfig(DataInputStream in) {
        try {
            // Field order here must mirror writeConfig exactly. Each string goes through
            // Ticket.decode to match the Ticket.encode used when writing.
            version = Ticket.decode(in.readUTF());
            System.out.println(new StringBuffer("版本号为：").append(version).toString());
            subVersion = Ticket.decode(in.readUTF());
            int count = in.readInt();
            // Arrays are allocated at the stored size before filling. A read that fails part way
            // leaves trailing null entries and keeps the fields already replaced.
            channels = new ChannelInfo[count];
            for (int i = 0; i < count; ++i) {
                channels[i] = new ChannelInfo(in);
            }
            System.out.println(new StringBuffer("共有").append(count).append("个通道").toString());
            count = in.readInt();
            products = new NamePair[count];
            for (int i = 0; i < count; ++i) {
                products[i] = new NamePair(in);
            }
            count = in.readInt();
            operators = new SmsPayRecord[count];
            for (int i = 0; i < count; ++i) {
                operators[i] = new SmsPayRecord(in);
            }
            extraInfo = Ticket.decode(in.readUTF());
            defaultChannelIndex = in.readInt();
            // Only the value 1 enables; any other int reads as false.
            enabled = (in.readInt() == 1);
            serviceNumber = Ticket.decode(in.readUTF());
            blockedRegions = Ticket.decode(in.readUTF());
            // Operator and channel are recomputed after every parse that gets this far, so they
            // follow the newest operator and channel lists.
            operator = findOperator(this.smsc);
            channel = findChannel(operator);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                // Runs on success and failure alike, so callers never close the stream themselves.
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes the body only; callers write tag 0 first. Needs a parsed configuration, since the
     * arrays are read without null checks.
     */
    private void writeConfig(DataOutputStream out) {
        try {
            out.writeUTF(Ticket.encode(version));
            out.writeUTF(Ticket.encode(subVersion));
            out.writeInt(channels.length);
            for (int i = 0; i < channels.length; ++i) {
                channels[i].write(out);
            }
            out.writeInt(products.length);
            for (int i = 0; i < products.length; ++i) {
                products[i].write(out);
            }
            out.writeInt(operators.length);
            for (int i = 0; i < operators.length; ++i) {
                operators[i].write(out);
            }
            out.writeUTF(Ticket.encode(extraInfo));
            out.writeInt(defaultChannelIndex);
            out.writeInt(enabled == true ? 1 : 0);
            out.writeUTF(Ticket.encode(serviceNumber));
            out.writeUTF(Ticket.encode(blockedRegions));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first operator, in stored order, whose name occurs anywhere in the SMS center
     * number. A number of "null" or no match yields a new SmsPayRecord("ch"), so the result is
     * never null.
     */
    private SmsPayRecord findOperator(String number) {
        System.out.println(new StringBuffer("短消息中心号码是 ").append(number).toString());
        for (int i = 0; !number.equals("null") && i < this.operators.length; ++i) {
            if (number.indexOf(operators[i].getName()) != -1) {
                System.out.println(new StringBuffer("匹配到了 ")
                        .append(operators[i].getName())
                        .append("\u5730\u533a")
                        .append(operators[i].getNumber())
                        .append("\u8fd0\u8425\u5546")
                        .append(operators[i].getCount())
                        .toString());
                return operators[i];
            }
        }
        return new SmsPayRecord("ch");
    }

    /**
     * The live Vector is returned. Changes made through it reach the store only via
     * savePricePlans.
     */
    public final Vector getPricePlans() {
        return pricePlans;
    }

    public final SmsPayRecord getOperator() {
        return operator;
    }

    public final ChannelInfo getChannel() {
        return channel;
    }

    public final ChannelInfo getDefaultChannel() {
        // defaultChannelIndex comes straight from the stored configuration and must lie in 0 to
        // channels.length - 1.
        return channels[defaultChannelIndex];
    }

    public final NamePair[] getProducts() {
        return products;
    }

    public final void savePricePlans() {
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(3), null, false);
            byte[] data = serializePricePlans();
            // With no tag 3 record a new one is added. Otherwise every tag 3 record is overwritten
            // with the same bytes.
            if (re.count() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                int lastId = -1;
                while (re.hasNext()) {
                    int id = re.nextRecordId();
                    while (id == lastId) {
                        re.nextRecord();
                    }
                    rs.setRecord(id, data, 0, data.length);
                    lastId = id;
                }
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setNetworkType(int networkType) {
        // The field is set before the store is touched, so the in-memory value holds even if the
        // write fails. Each record is 8 bytes: tag 1 and the value.
        this.networkType = networkType;
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(1), null, false);
            if (re.count() == 0) {
                ByteArrayOutputStream bout =
                        new ByteArrayOutputStream();
                DataOutputStream out =
                        new DataOutputStream(bout);
                out.writeInt(1);
                out.writeInt(this.networkType);
                out.flush();
                byte[] data = bout.toByteArray();
                bout.close();
                rs.addRecord(data, 0, data.length);
            } else {
                int lastId = -1;
                while (re.hasNext()) {
                    ByteArrayOutputStream bout =
                            new ByteArrayOutputStream();
                    DataOutputStream out =
                            new DataOutputStream(bout);
                    out.writeInt(1);
                    out.writeInt(this.networkType);
                    out.flush();
                    byte[] data = bout.toByteArray();
                    bout.close();
                    int id = re.nextRecordId();
                    while (id == lastId) {
                        re.nextRecord();
                    }
                    rs.setRecord(id, data, 0, data.length);
                    lastId = id;
                }
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setUpdateListener(ConfigUpdateListener listener) {
        // The listener is stored before the update starts so the outcome callbacks below can reach
        // it.
        this.updateListener = listener;
        serverSelector.startUpdate(this);
    }

    public final void setRegion(String region) {
        // Same in-memory-first rule. The record is tag 4 followed by writeUTF output, a 2-byte
        // length then the modified UTF-8 bytes, so "AB" gives 4 + 2 + 2 = 8 bytes.
        this.region = region;
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(4), null, false);
            if (re.count() == 0) {
                ByteArrayOutputStream bout =
                        new ByteArrayOutputStream();
                DataOutputStream out =
                        new DataOutputStream(bout);
                out.writeInt(4);
                out.writeUTF(this.region);
                out.flush();
                byte[] data = bout.toByteArray();
                bout.close();
                rs.addRecord(data, 0, data.length);
            } else {
                int lastId = -1;
                while (re.hasNext()) {
                    ByteArrayOutputStream bout =
                            new ByteArrayOutputStream();
                    DataOutputStream out =
                            new DataOutputStream(bout);
                    out.writeInt(4);
                    out.writeUTF(this.region);
                    out.flush();
                    byte[] data = bout.toByteArray();
                    bout.close();
                    int id = re.nextRecordId();
                    while (id == lastId) {
                        re.nextRecord();
                    }
                    rs.setRecord(id, data, 0, data.length);
                    lastId = id;
                }
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void onUpdateFailed() {
        System.out.println("\u66f4\u65b0\u5931\u8d25");
        if (updateListener != null) {
            updateListener.onConfigUpdated(false);
        }
    }

    public final void setServiceType(int type) {
        // Same in-memory-first rule. The record is tag 2 and the type, 8 bytes.
        this.serviceType = type;
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(2), null, false);
            if (re.count() == 0) {
                ByteArrayOutputStream bout =
                        new ByteArrayOutputStream();
                DataOutputStream out =
                        new DataOutputStream(bout);
                out.writeInt(2);
                out.writeInt(this.serviceType);
                out.flush();
                byte[] data = bout.toByteArray();
                bout.close();
                rs.addRecord(data, 0, data.length);
            } else {
                int lastId = -1;
                while (re.hasNext()) {
                    ByteArrayOutputStream bout =
                            new ByteArrayOutputStream();
                    DataOutputStream out =
                            new DataOutputStream(bout);
                    out.writeInt(2);
                    out.writeInt(this.serviceType);
                    out.flush();
                    byte[] data = bout.toByteArray();
                    bout.close();
                    int id = re.nextRecordId();
                    while (id == lastId) {
                        re.nextRecord();
                    }
                    rs.setRecord(id, data, 0, data.length);
                    lastId = id;
                }
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void onUpdateSucceeded(DataInputStream in) {
        System.out.println("\u66f4\u65b0\u6210\u529f");
        // The in-memory state is replaced first. The store then gets a copy re-serialized by
        // writeConfig, not the raw incoming bytes. A broken update is not stored: the configuration
        // is loaded again as the constructor loads it, and the update reported failed.
        if (!parseConfig(in)) {
            loadDefaultConfig();
            loadConfig();
            onUpdateFailed();
            return;
        }
        try {
            DataStore rs =
                    DataStore.open(storeName, true);
            RecordCursor re =
                    rs.enumerate(new DataIntMatcher(0), null, false);
            if (re.count() == 0) {
                ByteArrayOutputStream bout =
                        new ByteArrayOutputStream();
                DataOutputStream out =
                        new DataOutputStream(bout);
                out.writeInt(0);
                writeConfig(out);
                out.flush();
                byte[] data = bout.toByteArray();
                bout.close();
                rs.addRecord(data, 0, data.length);
            } else {
                int lastId = -1;
                while (re.hasNext()) {
                    ByteArrayOutputStream bout =
                            new ByteArrayOutputStream();
                    DataOutputStream out =
                            new DataOutputStream(bout);
                    out.writeInt(0);
                    writeConfig(out);
                    out.flush();
                    byte[] data = bout.toByteArray();
                    bout.close();
                    int id = re.nextRecordId();
                    while (id == lastId) {
                        re.nextRecord();
                    }
                    rs.setRecord(id, data, 0, data.length);
                    lastId = id;
                }
            }
            re.destroy();
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reports true whenever this point is reached. Store errors above are only printed: the
        // update stands in memory.
        if (updateListener != null) {
            updateListener.onConfigUpdated(true);
        }
    }

    public final int getNetworkType() {
        return networkType;
    }

    public final String getServiceNumber() {
        return serviceNumber;
    }

    public final String getRegion() {
        return region;
    }

    public final String getSubVersion() {
        return subVersion;
    }

    public final String getVersion() {
        return version;
    }

    public final String getSmsc() {
        return smsc;
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final int getServiceType() {
        return serviceType;
    }

    public final boolean isAllowed() {
        // Substring test: the operator is refused when its number appears anywhere in
        // blockedRegions. Needs a parsed configuration, since neither field is checked for null.
        return blockedRegions.indexOf(operator.getNumber()) == -1;
    }
}
