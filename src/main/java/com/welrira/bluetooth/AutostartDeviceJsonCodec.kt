/*
 * Converts between JSON lists of Bluetooth autostart devices and lists that also carry a name,
 * using Gson with TypeToken subclasses to keep the generic list types. resolveNameOrDefault parses
 * the device list and a stored named list. It then names each device from the adapter's bonded
 * devices, falling back to the stored name and then to the device id. resolveName goes the other
 * way and reparses named JSON as plain devices.
 */
package com.welrira.bluetooth

import android.bluetooth.BluetoothAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrira.e.bluetooth.BluetoothAutostartDevice
import com.welrira.utils.Formatter

class AutostartDeviceJsonCodec : BluetoothNameResolver {

    class AutostartDeviceTypeToken : TypeToken<List<BluetoothAutostartDevice>>()

    /**
     * Describes the same list type as AutostartDeviceTypeToken; resolveName uses this one.
     */
    class AutostartDeviceListToken : TypeToken<List<BluetoothAutostartDevice>>()

    class AutostartNamedDeviceListToken : TypeToken<List<BluetoothAutostartDeviceWithName>>()

    override fun resolveNameOrDefault(json: String, storedJson: String): String? {
        val gson = Gson()

        val autostartDeviceType = AutostartDeviceTypeToken().type
        val autostartNamedDeviceListType = AutostartNamedDeviceListToken().type

        val devices: List<BluetoothAutostartDevice> =
            if (Formatter.isNotEmpty(json)) gson.fromJson<List<BluetoothAutostartDevice>>(
                json,
                autostartDeviceType
            ) else emptyList()
        val defaultNamedDevices: List<BluetoothAutostartDeviceWithName> =
            if (Formatter.isNotEmpty(storedJson)) gson.fromJson<List<BluetoothAutostartDeviceWithName>>(
                storedJson,
                autostartNamedDeviceListType
            ) else
                emptyList()

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val systemDevices = bluetoothAdapter.bondedDevices

        val namedDevices =
            ArrayList<BluetoothAutostartDeviceWithName>(devices.size)
        for (device in devices) {
            // Matches a bonded device whose address equals the device id. For example, a stored
            // entry with id X and name Car yields Car when X is not bonded, and an id absent from
            // the stored list yields the id itself as the name.
            val systemDevice = systemDevices.find { it.address == device.id }

            // A bonded device supplies its current name; otherwise the stored name is used.
            val namedDevice =
                BluetoothAutostartDeviceWithName(
                    if (systemDevice != null) systemDevice.name else defaultNamedDevices.findDeviceName(device),
                    device.id,
                    device.enabled
                )
            namedDevices.add(namedDevice)
        }

        /**
         * An empty json input gives an empty list, which is serialized as [].
         */
        return gson.toJson(namedDevices)
    }

    override fun resolveName(jsonWithName: String): String? {
        val type = AutostartDeviceListToken().type
        val gson = Gson()

        val devices: List<BluetoothAutostartDevice>? =
            gson.fromJson<List<BluetoothAutostartDevice>>(jsonWithName, type)

        // Gson ignores JSON fields that BluetoothAutostartDevice lacks, so the output keeps only
        // that type's fields; a null or empty parse result returns null rather than [].
        return if (devices == null || devices.isEmpty()) null else gson.toJson(devices)
    }

    private fun List<BluetoothAutostartDeviceWithName>.findDeviceName(device: BluetoothAutostartDevice): String {
        val namedDevice = this.find { device.id == it.id }
        return if (namedDevice != null) namedDevice.name else device.id
    }
}
