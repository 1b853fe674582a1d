/*
 * Wraps a native device-discovery controller behind an asynchronous API that reports results on a
 * caller-chosen Android Handler. Each public request checks its arguments on the caller's thread,
 * then queues a task on a single worker thread. That task makes sure a native context exists,
 * makes one native call and posts the outcome to the completion through the Handler. For queries,
 * the native call reports back through this object's onCtrl* callback methods, which write into
 * shared scratch fields; the task copies those fields into final locals before posting. Because
 * the queue runs one task at a time, the context handle and scratch fields are only touched by one
 * task at a time.
 */
package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendDiscovery;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlBrandingGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlCustomGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlDdnsGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlFirmwareSystemGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlFirmwareUserInterfaceGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlIpV4GetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlLookupCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlMegraCloudGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlModuleInfoCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlNameGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlSearchCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlWifiGetCb;
import com.zentaro.megracloud.jni.FrontendDiscoveryCtrlWifiScanCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Implements every native callback interface so that a single instance can be handed to each
 * FrontendDiscovery query as its result sink. Each callback only stores its arguments; the
 * matching handle* method reads them once the native call returns.
 */
public class DiscoveryAccessor implements

    FrontendDiscoveryCtrlModuleInfoCb,
    FrontendDiscoveryCtrlSearchCb,
    FrontendDiscoveryCtrlLookupCb,
    FrontendDiscoveryCtrlBrandingGetCb,
    FrontendDiscoveryCtrlNameGetCb,
    FrontendDiscoveryCtrlIpV4GetCb,
    FrontendDiscoveryCtrlWifiScanCb,
    FrontendDiscoveryCtrlWifiGetCb,
    FrontendDiscoveryCtrlMegraCloudGetCb,
    FrontendDiscoveryCtrlDdnsGetCb,
    FrontendDiscoveryCtrlCustomGetCb,
    FrontendDiscoveryCtrlFirmwareSystemGetCb,
    FrontendDiscoveryCtrlFirmwareUserInterfaceGetCb {

    /**
     * Passed to CtrlInit each time login() creates a context, so it applies to every context this
     * instance opens, including ones recreated after cleanup().
     */
    private boolean _production;
    /**
     * A single worker thread runs every handle* task in submission order. That order is what lets
     * the one _ctx handle and the shared _temp* fields serve all request types without locking.
     */
    private ExecutorService _queue;

    /**
     * Native context handle; 0 means no context is open. It is created lazily by login() on the
     * first queued task and set back to 0 by cleanup().
     */
    private long _ctx;

    /**
     * Scratch results: a handler resets or replaces these just before its native call, the onCtrl*
     * callbacks fill them, and the handler copies them out right after the call returns. Apart
     * from the constructor and the callbacks, they are only touched on the worker thread.
     */
    private ArrayList<DiscoveryModuleItem> _tempModuleList;
    private ArrayList<DiscoveryDeviceItem> _tempDeviceList;
    /**
     * Set by onCtrlLookup and reset to 0 by handleLookup, so a successful lookup whose callback
     * never fires reports index 0.
     */
    private int _tempIndex;
    private String _tempBranding;
    private String _tempName;
    private int _tempPort;
    private boolean _tempDhcp;
    private String _tempIp;
    private String _tempMask;
    private String _tempGateway;
    private String _tempDns;
    private ArrayList<DiscoveryWifiItem> _tempWifiList;
    private String _tempSsid;
    /**
     * Shared by three getters: the wifi, DDNS and the other enabled-flag getter. Each of them
     * resets it before its own native call, so a value left over from another request type is not
     * reported.
     */
    private boolean _tempEnabled;
    private int _tempSecurity;
    private int _tempRegion;
    private String _tempAdminUsername;
    private String _tempEndpointUsername;
    private String _tempClass;
    private String _tempLicense;
    private String _tempProbeUrl;
    private String _tempProbeMarker;
    private String _tempUsername;
    private String _tempDomain;
    private String _tempCustomData;
    /**
     * Shared by both firmware getters. Each resets it to 0 before its call, and the two callbacks
     * write the same field.
     */
    private long _tempVersion;

    /**
     * Does no native work. The native context is only created when the first queued task calls
     * login(), so constructing an instance cannot fail on native initialisation.
     */
    public DiscoveryAccessor(boolean production) {
        _production = production;
        // The executor's worker thread stays alive until finalize() shuts the queue down.
        _queue = Executors.newSingleThreadExecutor();

        // Zero marks "no native context yet"; login() tests for exactly this value.
        _ctx = 0;

        _tempModuleList = null;
        _tempDeviceList = null;
        _tempIndex = 0;
        _tempBranding = null;
        _tempName = null;
        _tempPort = 0;
        _tempDhcp = false;
        _tempIp = null;
        _tempMask = null;
        _tempGateway = null;
        _tempDns = null;
        _tempWifiList = null;
        _tempSsid = null;
        _tempEnabled = false;
        _tempSecurity = 0;
        _tempRegion = 0;
        _tempAdminUsername = null;
        _tempEndpointUsername = null;
        _tempClass = null;
        _tempLicense = null;
        _tempProbeUrl = null;
        _tempProbeMarker = null;
        _tempUsername = null;
        _tempDomain = null;
        _tempCustomData = null;
        _tempVersion = 0;
    }

    /**
     * Public request pattern shared by every method down to actionReset: reject null references
     * immediately on the caller's thread, then queue the matching handle* method. The completion
     * later runs on target's thread with either an error string or the results. This call opens a
     * context if needed and lists the native modules through onCtrlModuleInfo.
     */
    public void moduleInfo(Handler target, DiscoveryModuleInfoCompletion completion) {
        // These null checks throw NullPointerException synchronously, before anything is queued,
        // so a bad argument surfaces to the caller instead of vanishing inside the worker.
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        // The Future returned by submit is discarded; the task handles its own outcome by posting
        // to target.
        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the handler throws before it posts, the task simply ends and this
                    // request's completion is never called; later queued requests still run.
                    handleModuleInfo(target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * type is passed unchanged to CtrlModuleEnable; no range check is made here.
     */
    public void moduleEnable(final int type, Handler target, DiscoveryModuleEnableCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleModuleEnable(type, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Mirror of moduleEnable, routed to CtrlModuleDisable; the completion receives only an error
     * string, or null on success.
     */
    public void moduleDisable(final int type, Handler target, DiscoveryModuleDisableCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleModuleDisable(type, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Produces a list of DiscoveryDeviceItem built from onCtrlSearch callbacks. Search and lookup
     * are the requests here that report device index values; the index-based methods take an int
     * index.
     */
    public void search(Handler target, DiscoverySearchCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleSearch(target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * identifier is the only input. It is passed unchanged to CtrlLookup, and the resolved index
     * arrives through onCtrlLookup.
     */
    public void lookup(final String identifier, Handler target, DiscoveryLookupCompletion completion) {
        if (identifier == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleLookup(identifier, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * index and type go unchecked to CtrlCheckFunction; success is reported as a null error.
     */
    public void checkFunction(final int index, final int type, Handler target, DiscoveryCheckFunctionCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleCheckFunction(index, type, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Device-level login. It is distinct from the private no-argument login(), which only makes
     * sure a native context exists. username and password are held by the queued task until it
     * runs and are then passed to CtrlLogin.
     */
    public void login(final int index, final String username, final String password, Handler target, DiscoveryLoginCompletion completion) {
        if (username == null) throw new NullPointerException();
        if (password == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleLogin(index, username, password, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Queries one string for the device at index; it arrives through onCtrlBrandingGet.
     */
    public void brandingGet(final int index, Handler target, DiscoveryBrandingGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleBrandingGet(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Reads the device name; a successful call whose callback never fires reports a null name.
     */
    public void nameGet(final int index, Handler target, DiscoveryNameGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleNameGet(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * name must be non-null; it is sent unchanged to CtrlNameSet.
     */
    public void nameSet(final int index, final String name, Handler target, DiscoveryNameSetCompletion completion) {
        if (name == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleNameSet(index, name, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Queries port, DHCP flag and four address strings for the device at index; all six arrive
     * together through onCtrlIpV4Get.
     */
    public void ipV4Get(final int index, Handler target, DiscoveryIpV4GetCompleton completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleIpV4Get(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * All four address strings must be non-null even when dhcp is true; port and dhcp are not
     * checked. The values are forwarded unchanged to CtrlIpV4Set.
     */
    public void ipV4Set(final int index, final int port, final boolean dhcp, final String ip, final String mask, final String gateway, final String dns, Handler target, DiscoveryIpv4SetCompletion completion) {
        if (ip == null) throw new NullPointerException();
        if (mask == null) throw new NullPointerException();
        if (gateway == null) throw new NullPointerException();
        if (dns == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleIpV4Set(index, port, dhcp, ip, mask, gateway, dns, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Produces a fresh list of DiscoveryWifiItem, one per onCtrlWifiScan callback during the
     * native scan.
     */
    public void wifiScan(final int index, Handler target, DiscoveryWifiScanCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleWifiScan(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Queries the enabled flag, ssid, region and security, which arrive together through
     * onCtrlWifiGet.
     */
    public void wifiGet(final int index, Handler target, DiscoveryWifiGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleWifiGet(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * ssid and key must be non-null; enabled, region and security go unchecked to CtrlWifiSet.
     */
    public void wifiSet(final int index, final boolean enabled, final String ssid, final int region, final int security, final String key, Handler target, DiscoveryWifiSetCompletion completion) {
        if (ssid == null) throw new NullPointerException();
        if (key == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleWifiSet(index, enabled, ssid, region, security, key, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Queries an enabled flag and six strings, which arrive together through onCtrlMegraCloudGet.
     */
    public void megraCloudGet(int index, Handler target, DiscoveryMegraCloudGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleMegraCloudGet(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Every string argument, including the password and secret key, must be non-null; all are kept
     * by the queued task until CtrlMegraCloudSet runs.
     */
    public void megraCloudSet(int index, boolean enabled, String adminUsername, String endpointUsername, String endpointPassword, String endpointSsoSecretKey, String probeMarker, Handler target, DiscoveryMegraCloudSetCompletion completion) {
        if (adminUsername == null) throw new NullPointerException();
        if (endpointUsername == null) throw new NullPointerException();
        if (endpointPassword == null) throw new NullPointerException();
        if (endpointSsoSecretKey == null) throw new NullPointerException();
        if (probeMarker == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleMegraCloudSet(index, enabled, adminUsername, endpointUsername, endpointPassword, endpointSsoSecretKey, probeMarker, target, completion);
                } catch (Exception ex) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Queries one string for the device at index; it arrives through onCtrlCustomGet.
     */
    public void customGet(int index, Handler target, DiscoveryCustomGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleCustomGet(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * customData must be non-null and is forwarded unchanged to CtrlCustomSet.
     */
    public void customSet(int index, String customData, Handler target, DiscoveryCustomSetCompletion completion) {
        if (customData == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleCustomSet(index, customData, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Queries the enabled flag, username and domain, which arrive through onCtrlDdnsGet.
     */
    public void ddnsGet(int index, Handler target, DiscoveryDdnsGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleDdnsGet(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * username, password and domain must be non-null whether or not enabled is true.
     */
    public void ddnsSet(int index, boolean enabled, String username, String password, String domain, Handler target, DiscoveryDdnsSetCompletion completion) {
        if (username == null) throw new NullPointerException();
        if (password == null) throw new NullPointerException();
        if (domain == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleDdnsSet(index, enabled, username, password, domain, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Reports a long version through onCtrlFirmwareSystemGet; on failure the completion receives
     * version 0 alongside the error.
     */
    public void firmwareSystemGet(int index, Handler target, DiscoveryFirmwareSystemGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleFirmwareSystemGet(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * The data array is not copied here, so the queued task sees any change the caller makes to it
     * before CtrlFirmwareSystemSet runs.
     */
    public void firmwareSystemSet(int index, byte[] data, Handler target, DiscoveryFirmwareSystemSetCompletion completion) {
        if (data == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleFirmwareSystemSet(index, data, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Same shape as firmwareSystemGet, routed to CtrlFirmwareUserInterfaceGet; the result comes
     * through the shared _tempVersion field.
     */
    public void firmwareUserInterfaceGet(int index, Handler target, DiscoveryFirmwareUserInterfaceGetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleFirmwareUserInterfaceGet(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * As with firmwareSystemSet, data is kept by reference until the queued task passes it to
     * CtrlFirmwareUserInterfaceSet.
     */
    public void firmwareUserInterfaceSet(int index, byte[] data, Handler target, DiscoveryFirmwareUserInterfaceSetCompletion completion) {
        if (data == null) throw new NullPointerException();
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleFirmwareUserInterfaceSet(index, data, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Parameterless device action: index goes to CtrlActionCommit and the completion receives only
     * an error string, or null on success.
     */
    public void actionCommit(int index, Handler target, DiscoveryActionCommitCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleActionCommit(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Same shape as actionCommit, routed to CtrlActionReboot.
     */
    public void actionReboot(int index, Handler target, DiscoveryActionRebootCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleActionReboot(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Same shape as actionCommit, routed to CtrlActionReset.
     */
    public void actionReset(int index, Handler target, DiscoveryActionResetCompletion completion) {
        if (target == null) throw new NullPointerException();
        if (completion == null) throw new NullPointerException();

        _queue.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handleActionReset(index, target, completion);
                } catch (Exception e) {
                    // Swallow all exceptions
                }
            }
        });
    }

    /**
     * Runs on the worker thread and has three outcomes. If no context can be opened, it posts the
     * error and calls cleanup(). If the native call fails, it posts the native error and keeps the
     * context. Otherwise it posts the collected list. Exactly one post happens per run unless
     * something throws.
     */
    private void handleModuleInfo(Handler target, final DiscoveryModuleInfoCompletion completion) {
        if (login() == false) {
            // login() returns false only when _ctx is still 0 afterward, so getError() cannot
            // query the native side here and always yields "Unknown error" in this branch.
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onModuleInfoCompletion(error, null);
                }
            });
            // _ctx is already 0 in this branch, so cleanup() makes no native call; it only resets
            // _ctx.
            cleanup();
        } else {
            // A new list for each request, so the list handed to an earlier completion is never
            // appended to by later callbacks.
            _tempModuleList = new ArrayList<>();
            // Passes this as the callback sink; onCtrlModuleInfo adds one item per module into
            // _tempModuleList.
            if (FrontendDiscovery.CtrlModuleInfo(_ctx, this) == false) {
                // A failed native call leaves the context open for the next request. Any items
                // already collected are dropped, and the completion gets null.
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onModuleInfoCompletion(error, null);
                    }
                });
            } else {
                // Copied into a final local because the posted Runnable runs later on target's
                // thread, by which time the next queued task may have replaced _tempModuleList.
                final ArrayList<DiscoveryModuleItem> moduleList = _tempModuleList;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onModuleInfoCompletion(null, moduleList);
                    }
                });
            }
        }
    }

    /**
     * Pattern for requests without result data: an else-if chain over context creation and the
     * native call. Each branch posts once, and only the context-creation failure runs cleanup().
     */
    private void handleModuleEnable(final int type, Handler target, final DiscoveryModuleEnableCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onModuleEnableCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlModuleEnable(_ctx, type) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onModuleEnableCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onModuleEnableCompletion(null);
                }
            });
        }
    }

    /**
     * Same three-branch shape as handleModuleEnable, using CtrlModuleDisable.
     */
    private void handleModuleDisable(final int type, Handler target, final DiscoveryModuleDisableCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onModuleDisableCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlModuleDisable(_ctx, type) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onModuleDisableCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onModuleDisableCompletion(null);
                }
            });
        }
    }

    /**
     * Collects devices through onCtrlSearch into a fresh list; on failure the partial list is
     * discarded and null is posted.
     */
    private void handleSearch(Handler target, final DiscoverySearchCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onSearchCompletion(error, null);
                }
            });
            cleanup();
        } else {
            // Must be assigned before CtrlSearch, because onCtrlSearch appends to this field
            // without a null check.
            _tempDeviceList = new ArrayList<>();
            if (FrontendDiscovery.CtrlSearch(_ctx, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onSearchCompletion(error, null);
                    }
                });
            } else {
                // Captured before posting so that a search queued next cannot swap the list before
                // this completion reads it.
                final ArrayList<DiscoveryDeviceItem> deviceList = _tempDeviceList;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onSearchCompletion(null, deviceList);
                    }
                });
            }
        }
    }

    /**
     * On any failure the completion gets index 0 with the error, so callers should check the error
     * before trusting the index.
     */
    private void handleLookup(String identifier, Handler target, final DiscoveryLookupCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLookupCompletion(error, 0);
                }
            });
            cleanup();
        } else {
            // Reset so that a value from an earlier lookup is not reported. If CtrlLookup succeeds
            // without calling onCtrlLookup, the result is 0.
            _tempIndex = 0;
            if (FrontendDiscovery.CtrlLookup(_ctx, identifier, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onLookupCompletion(error, 0);
                    }
                });
            } else {
                // Read immediately after the native call returns; this relies on onCtrlLookup
                // having run by then.
                final int index = _tempIndex;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onLookupCompletion(null, index);
                    }
                });
            }
        }
    }

    /**
     * Same three-branch shape; CtrlCheckFunction returns only success or failure, and no callback
     * is involved.
     */
    private void handleCheckFunction(int index, int type, Handler target, final DiscoveryCheckFunctionCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCheckFunctionCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlCheckFunction(_ctx, index, type) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCheckFunctionCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCheckFunctionCompletion(null);
                }
            });
        }
    }

    /**
     * Calls the private login() first to get a context, then authenticates against device index
     * with CtrlLogin. A failure of either step is reported through the same completion.
     */
    private void handleLogin(int index, String username, String password, Handler target, final DiscoveryLoginCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLoginCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlLogin(_ctx, index, username, password) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLoginCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onLoginCompletion(null);
                }
            });
        }
    }

    /**
     * Single-string getter: reset the field, call the native getter with this as sink, then copy
     * and post the value.
     */
    private void handleBrandingGet(int index, Handler target, final DiscoveryBrandingGetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onBrandingGetCompletion(error, null);
                }
            });
            cleanup();
        } else {
            // Cleared so that a successful call without an onCtrlBrandingGet callback posts null,
            // not the previous device's branding.
            _tempBranding = null;
            if (FrontendDiscovery.CtrlBrandingGet(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onBrandingGetCompletion(error, null);
                    }
                });
            } else {
                // Copied before posting; the posted Runnable must not read the field, which the
                // next task may overwrite.
                final String branding = _tempBranding;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onBrandingGetCompletion(null, branding);
                    }
                });
            }
        }
    }

    /**
     * Same single-string getter shape as handleBrandingGet, using _tempName and onCtrlNameGet.
     */
    private void handleNameGet(int index, Handler target, final DiscoveryNameGetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onNameGetCompletion(error, null);
                }
            });
            cleanup();
        } else {
            // Cleared so that a stale name from an earlier request cannot be reported.
            _tempName = null;
            if (FrontendDiscovery.CtrlNameGet(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onNameGetCompletion(error, null);
                    }
                });
            } else {
                final String name = _tempName;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onNameGetCompletion(null, name);
                    }
                });
            }
        }
    }

    /**
     * The name passed to nameSet goes straight to CtrlNameSet; success posts a null error.
     */
    private void handleNameSet(int index, String name, Handler target, final DiscoveryNameSetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onNameSetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlNameSet(_ctx, index, name) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onNameSetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onNameSetCompletion(null);
                }
            });
        }
    }

    /**
     * Multi-value getter: all six fields are reset, filled by onCtrlIpV4Get, and then copied
     * together, so the completion sees one consistent snapshot.
     */
    private void handleIpV4Get(int index, Handler target, final DiscoveryIpV4GetCompleton completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onIpV4GetCompletion(error, 0, false, null, null, null, null);
                }
            });
            cleanup();
        } else {
            // If CtrlIpV4Get succeeds without a callback, the completion receives port 0, dhcp
            // false and null strings.
            _tempPort = 0;
            _tempDhcp = false;
            _tempIp = null;
            _tempMask = null;
            _tempGateway = null;
            _tempDns = null;
            if (FrontendDiscovery.CtrlIpV4Get(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onIpV4GetCompletion(error, 0, false, null, null, null, null);
                    }
                });
            } else {
                // Each value is copied into its own final local before the post, since the
                // Runnable runs after this task has finished.
                final int port = _tempPort;
                final boolean dhcp = _tempDhcp;
                final String ip = _tempIp;
                final String mask = _tempMask;
                final String gateway = _tempGateway;
                final String dns = _tempDns;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onIpV4GetCompletion(null, port, dhcp, ip, mask, gateway, dns);
                    }
                });
            }
        }
    }

    /**
     * Forwards all six network values unchanged to CtrlIpV4Set.
     */
    private void handleIpV4Set(int index, int port, boolean dhcp, String ip, String mask, String gateway, String dns, Handler target, final DiscoveryIpv4SetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onIpV4SetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlIpV4Set(_ctx, index, port, dhcp, ip, mask, gateway, dns) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onIpV4SetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onIpV4SetCompletion(null);
                }
            });
        }
    }

    /**
     * Mirrors handleSearch, but for wifi networks found through onCtrlWifiScan at device index.
     */
    private void handleWifiScan(int index, Handler target, final DiscoveryWifiScanCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onWifiScanCompletion(error, null);
                }
            });
            cleanup();
        } else {
            // Must be non-null before the scan starts, because onCtrlWifiScan appends to it.
            _tempWifiList = new ArrayList<>();
            if (FrontendDiscovery.CtrlWifiScan(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onWifiScanCompletion(error, null);
                    }
                });
            } else {
                // Captured before posting, since the next wifiScan task replaces _tempWifiList
                // with a new list.
                final ArrayList<DiscoveryWifiItem> wifiList = _tempWifiList;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onWifiScanCompletion(null, wifiList);
                    }
                });
            }
        }
    }

    /**
     * Multi-value getter filled by onCtrlWifiGet; on failure the completion gets false, null, 0
     * and 0 beside the error.
     */
    private void handleWifiGet(int index, Handler target, final DiscoveryWifiGetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onWifiGetCompletion(error, false, null, 0, 0);
                }
            });
            cleanup();
        } else {
            // _tempEnabled is shared with two other getters, so resetting it here keeps their last
            // value from leaking into this result.
            _tempEnabled = false;
            _tempSsid = null;
            _tempRegion = 0;
            _tempSecurity = 0;
            if (FrontendDiscovery.CtrlWifiGet(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onWifiGetCompletion(error, false, null, 0, 0);
                    }
                });
            } else {
                final boolean enabled = _tempEnabled;
                final String ssid = _tempSsid;
                final int region = _tempRegion;
                final int security = _tempSecurity;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onWifiGetCompletion(null, enabled, ssid, region, security);
                    }
                });
            }
        }
    }

    /**
     * key is passed to CtrlWifiSet together with the other settings; nothing is returned except
     * the error state.
     */
    private void handleWifiSet(int index, boolean enabled, String ssid, int region, int security, String key, Handler target, final DiscoveryWifiSetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onWifiSetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlWifiSet(_ctx, index, enabled, ssid, region, security, key) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onWifiSetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onWifiSetCompletion(null);
                }
            });
        }
    }

    /**
     * Multi-value getter with seven outputs, all filled by onCtrlMegraCloudGet.
     */
    private void handleMegraCloudGet(int index, Handler target, final DiscoveryMegraCloudGetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onMegraCloudGetCompletion(error, false, null, null, null, null, null, null);
                }
            });
            cleanup();
        } else {
            // Every output is reset first, including the shared _tempEnabled, so that a successful
            // call without a callback reports false and nulls.
            _tempEnabled = false;
            _tempAdminUsername = null;
            _tempEndpointUsername = null;
            _tempClass = null;
            _tempLicense = null;
            _tempProbeUrl = null;
            _tempProbeMarker = null;
            if (FrontendDiscovery.CtrlMegraCloudGet(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onMegraCloudGetCompletion(error, false, null, null, null, null, null, null);
                    }
                });
            } else {
                final boolean enabled = _tempEnabled;
                final String adminUsername = _tempAdminUsername;
                final String endpointUsername = _tempEndpointUsername;
                // Named class_ because class is a reserved word in Java; it carries the callback's
                // cls argument.
                final String class_ = _tempClass;
                final String license = _tempLicense;
                final String probeUrl = _tempProbeUrl;
                final String probeMarker = _tempProbeMarker;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onMegraCloudGetCompletion(null, enabled, adminUsername, endpointUsername, class_, license, probeUrl, probeMarker);
                    }
                });
            }
        }
    }

    /**
     * Sends the enabled flag and five strings to CtrlMegraCloudSet in the same order as the public
     * method's parameters.
     */
    private void handleMegraCloudSet(int index, boolean enabled, String adminUsername, String endpointUsername, String endpointPassword, String endpointSsoSecretKey, String probeMarker, Handler target, final DiscoveryMegraCloudSetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onMegraCloudSetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlMegraCloudSet(_ctx, index, enabled, adminUsername, endpointUsername, endpointPassword, endpointSsoSecretKey, probeMarker) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onMegraCloudSetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onMegraCloudSetCompletion(null);
                }
            });
        }
    }

    /**
     * Three-value getter filled by onCtrlDdnsGet; it shares _tempEnabled with the wifi getter and
     * the other enabled-flag getter.
     */
    private void handleDdnsGet(int index, Handler target, final DiscoveryDdnsGetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDdnsGetCompletion(error, false, null, null);
                }
            });
            cleanup();
        } else {
            // Reset because _tempEnabled may still hold a wifi or other getter's flag from an
            // earlier task.
            _tempEnabled = false;
            _tempUsername = null;
            _tempDomain = null;
            if (FrontendDiscovery.CtrlDdnsGet(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onDdnsGetCompletion(error, false, null, null);
                    }
                });
            } else {
                final boolean enabled = _tempEnabled;
                final String username = _tempUsername;
                final String domain = _tempDomain;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onDdnsGetCompletion(null, enabled, username, domain);
                    }
                });
            }
        }
    }

    /**
     * Forwards the enabled flag and the three strings unchanged to CtrlDdnsSet.
     */
    private void handleDdnsSet(int index, boolean enabled, String username, String password, String domain, Handler target, final DiscoveryDdnsSetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDdnsSetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlDdnsSet(_ctx, index, enabled, username, password, domain) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDdnsSetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onDdnsSetCompletion(null);
                }
            });
        }
    }

    /**
     * Single-string getter using _tempCustomData and onCtrlCustomGet.
     */
    private void handleCustomGet(int index, Handler target, final DiscoveryCustomGetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCustomGetCompletion(error, null);
                }
            });
            cleanup();
        } else {
            // Cleared so that a callback-less success posts null instead of earlier data.
            _tempCustomData = null;
            if (FrontendDiscovery.CtrlCustomGet(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onCustomGetCompletion(error, null);
                    }
                });
            } else {
                final String customData = _tempCustomData;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onCustomGetCompletion(null, customData);
                    }
                });
            }
        }
    }

    /**
     * Declared public, unlike the other handlers. When called directly, it runs on the caller's
     * thread instead of the queue's worker.
     */
    public void handleCustomSet(int index, String customData, Handler target, final DiscoveryCustomSetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCustomSetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlCustomSet(_ctx, index, customData) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCustomSetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onCustomSetCompletion(null);
                }
            });
        }
    }

    /**
     * Version getter: _tempVersion is zeroed, filled by onCtrlFirmwareSystemGet, then copied and
     * posted.
     */
    private void handleFirmwareSystemGet(int index, Handler target, final DiscoveryFirmwareSystemGetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onFirmwareSystemGetCompletion(error, 0);
                }
            });
            cleanup();
        } else {
            // Zeroed because the user-interface getter writes the same field; without this reset
            // its version could be reported here.
            _tempVersion = 0;
            if (FrontendDiscovery.CtrlFirmwareSystemGet(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onFirmwareSystemGetCompletion(error, 0);
                    }
                });
            } else {
                // Kept as long to match the callback's version parameter.
                final long version = _tempVersion;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onFirmwareSystemGetCompletion(null, version);
                    }
                });
            }
        }
    }

    /**
     * Passes the caller's byte array to CtrlFirmwareSystemSet; success posts a null error.
     */
    private void handleFirmwareSystemSet(int index, byte[] data, Handler target, final DiscoveryFirmwareSystemSetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onFirmwareSystemSetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlFirmwareSystemSet(_ctx, index, data) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onFirmwareSystemSetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onFirmwareSystemSetCompletion(null);
                }
            });
        }
    }

    /**
     * Same as handleFirmwareSystemGet but routed to CtrlFirmwareUserInterfaceGet, filling
     * _tempVersion through onCtrlFirmwareUserInterfaceGet.
     */
    private void handleFirmwareUserInterfaceGet(int index, Handler target, final DiscoveryFirmwareUserInterfaceGetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onFirmwareUserInterfaceGetCompletion(error, 0);
                }
            });
            cleanup();
        } else {
            // Reset for the same reason as in the system getter: both callbacks share
            // _tempVersion.
            _tempVersion = 0;
            if (FrontendDiscovery.CtrlFirmwareUserInterfaceGet(_ctx, index, this) == false) {
                final String error = getError();
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onFirmwareUserInterfaceGetCompletion(error, 0);
                    }
                });
            } else {
                final long version = _tempVersion;
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.onFirmwareUserInterfaceGetCompletion(null, version);
                    }
                });
            }
        }
    }

    /**
     * Passes data to CtrlFirmwareUserInterfaceSet; no result data comes back.
     */
    private void handleFirmwareUserInterfaceSet(int index, byte[] data, Handler target, final DiscoveryFirmwareUserInterfaceSetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onFirmwareUserInterfaceSetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlFirmwareUserInterfaceSet(_ctx, index, data) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onFirmwareUserInterfaceSetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onFirmwareUserInterfaceSetCompletion(null);
                }
            });
        }
    }

    /**
     * Action with no data: only the context and index go to CtrlActionCommit.
     */
    private void handleActionCommit(int index, Handler target, final DiscoveryActionCommitCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionCommitCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlActionCommit(_ctx, index) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionCommitCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionCommitCompletion(null);
                }
            });
        }
    }

    /**
     * Same shape as handleActionCommit, using CtrlActionReboot.
     */
    private void handleActionReboot(int index, Handler target, final DiscoveryActionRebootCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionRebootCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlActionReboot(_ctx, index) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionRebootCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionRebootCompletion(null);
                }
            });
        }
    }

    /**
     * Same shape as handleActionCommit, using CtrlActionReset.
     */
    private void handleActionReset(int index, Handler target, final DiscoveryActionResetCompletion completion) {
        if (login() == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionResetCompletion(error);
                }
            });
            cleanup();
        } else if (FrontendDiscovery.CtrlActionReset(_ctx, index) == false) {
            final String error = getError();
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionResetCompletion(error);
                }
            });
        } else {
            target.post(new Runnable() {
                @Override
                public void run() {
                    completion.onActionResetCompletion(null);
                }
            });
        }
    }

    /**
     * Teardown when the instance is garbage collected: stop the queue, wait for queued work to
     * finish, then release the native context.
     */
    @Override
    protected void finalize() {
        // Stops new submissions; tasks already queued still run to completion.
        _queue.shutdown();
        try {
            // Waits with no practical time limit, so every pending handler finishes using _ctx
            // before cleanup() destroys it.
            _queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt only logs the trace; cleanup() still runs afterward.
            e.printStackTrace();
        }
        // Runs on the finalizer thread after the worker has drained, so no queued task touches
        // _ctx after it is destroyed.
        cleanup();
    }

    /**
     * Destroys the native context if one is open and marks it absent; the next login() then opens
     * a fresh one.
     */
    private void cleanup() {
        // Guards CtrlDestroy so that it is only called with a handle obtained from CtrlInit.
        if (_ctx != 0) {
            FrontendDiscovery.CtrlDestroy(_ctx);
        }
        // Reset on every call, so later getError() calls fall back to "Unknown error" and later
        // login() calls re-initialise.
        _ctx = 0;
    }

    /**
     * Opens the native context on first use and reuses it afterwards. It returns false only when
     * CtrlInit returns 0, which leaves _ctx at 0.
     */
    private boolean login() {
        boolean loggedIn = true;
        if (_ctx == 0) {
            // The _production flag is passed here each time a context is created, including after
            // a cleanup().
            _ctx = FrontendDiscovery.CtrlInit(_production);
            if (_ctx == 0) {
                loggedIn = false;
            }
        }
        return loggedIn;
    }

    /**
     * Builds the error text reported to completions. It uses the native message when a context
     * exists and the message is non-empty, and "Unknown error" otherwise.
     */
    private String getError() {
        String error = "Unknown error";
        // With _ctx at 0, as after a failed login(), there is no native side to ask, so the
        // fallback text is returned.
        if (_ctx != 0) {
            String message = FrontendDiscovery.CtrlError(_ctx);
            if (message != null) {
                // A null message and an empty message both keep the fallback: a message of ""
                // still yields "Unknown error".
                if (message.length() > 0) {
                    error = message;
                }
            }
        }
        return error;
    }

    //
    // Module Info
    //

    @Override
    public void onCtrlModuleInfo(int type, String name, boolean enabled) {
        // Called once per module during CtrlModuleInfo. It appends to the list that
        // handleModuleInfo created, and would throw if called while that field is still null.
        _tempModuleList.add(new DiscoveryModuleItem(type, name, enabled));
    }

    //
    // Search
    //

    @Override
    public void onCtrlSearch(int index, String identifier, int type, int class_) {
        // Called once per device during CtrlSearch. class_ and type are stored unchanged in the
        // new DiscoveryDeviceItem.
        _tempDeviceList.add(new DiscoveryDeviceItem(index, identifier, type, class_));
    }

    //
    // Lookup
    //

    @Override
    public void onCtrlLookup(int index) {
        // Overwrites, not accumulates: if called more than once during a lookup, the last index
        // wins.
        _tempIndex = index;
    }

    //
    // Name Get
    //

    @Override
    public void onCtrlNameGet(String name) {
        // Stores the name for handleNameGet to copy; a later call before the copy would overwrite
        // it.
        _tempName = name;
    }

    //
    // IP V4 Get
    //

    @Override
    public void onCtrlIpV4Get(int port, boolean dhcp, String ip, String mask, String gateway, String dns) {
        // All six values are stored together, matching the six values handleIpV4Get copies out.
        _tempPort = port;
        _tempDhcp = dhcp;
        _tempIp = ip;
        _tempMask = mask;
        _tempGateway = gateway;
        _tempDns = dns;
    }

    //
    // WIFI Scan
    //

    @Override
    public void onCtrlWifiScan(String bssid, String ssid, int security) {
        // Appends one scanned network; duplicates are kept as they arrive, since no check is made.
        _tempWifiList.add(new DiscoveryWifiItem(bssid, ssid, security));
    }

    //
    // WIFI Get
    //

    @Override
    public void onCtrlWifiGet(boolean enabled, String ssid, int region, int security) {
        // Writes the shared _tempEnabled, which handleWifiGet reset just before its native call.
        _tempEnabled = enabled;
        _tempSsid = ssid;
        _tempRegion = region;
        _tempSecurity = security;
    }

    //
    // Megra Cloud Get
    //

    @Override
    public void onCtrlMegraCloudGet(boolean enabled, String adminUsername, String endpointUsername, String cls, String license, String probeUrl, String probeMarker) {
        // The cls argument is stored in _tempClass, and handleMegraCloudGet copies it into class_.
        _tempEnabled = enabled;
        _tempAdminUsername = adminUsername;
        _tempEndpointUsername = endpointUsername;
        _tempClass = cls;
        _tempLicense = license;
        _tempProbeUrl = probeUrl;
        _tempProbeMarker = probeMarker;
    }

    //
    // DDNS Get
    //

    @Override
    public void onCtrlDdnsGet(boolean enabled, String username, String domain) {
        // Also writes the shared _tempEnabled; handleDdnsGet reset it beforehand.
        _tempEnabled = enabled;
        _tempUsername = username;
        _tempDomain = domain;
    }

    //
    // Custom Get
    //

    @Override
    public void onCtrlCustomGet(String customData) {
        // Stores the string unchanged for handleCustomGet to copy.
        _tempCustomData = customData;
    }

    //
    // Firmware System Get
    //

    @Override
    public void onCtrlFirmwareSystemGet(long version) {
        // Shares _tempVersion with the user-interface firmware callback; which handler reads it
        // depends on which native getter is running.
        _tempVersion = version;
    }

    //
    // Firmware User Interface Get
    //

    @Override
    public void onCtrlFirmwareUserInterfaceGet(long version) {
        // Writes the same field as onCtrlFirmwareSystemGet; only handleFirmwareUserInterfaceGet
        // reads it after this call.
        _tempVersion = version;
    }

    //
    // Branding Get
    //

    @Override
    public void onCtrlBrandingGet(String branding) {
        // Stores the value for handleBrandingGet, which reset the field to null before the native
        // call.
        _tempBranding = branding;
    }
}
