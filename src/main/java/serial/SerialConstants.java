package serial;

import java.util.UUID;

public final class SerialConstants {
    // Serial port profile: the RFCOMM service of a Bluetooth serial module
    public static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
