package com.amazon.device.ads;

class IdfaProvider extends PropertyProvider
{
    /**
     * Creates a new IDFA property provider.
     */
    IdfaProvider()
    {
        this(ConfigSource.getInstance(), new ClockSource());
    }

    @Override
    protected String getPropertyValue(AdRequestData.Request adRequest)
    {
        // The property's value: the device's advertising identifier read from the request. Its
        // name is the fixed key given to the constructor below.
        return adRequest.getDeviceInfo().getAdvertisingIdentifier().getValue();
    }

    /**
     * Creates a new IDFA property provider with the given sources.
     */
    IdfaProvider(ConfigSource configSource, ClockSource clockSource)
    {
        // Registers under the key "idfa", with "debug.idfa" as the debug key.
        super(configSource, "idfa", "debug.idfa", clockSource);
    }
}
