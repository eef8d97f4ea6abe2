/*
 * Keeps a static registry of LicensedProduct instances keyed by API endpoint prefix, and looks
 * products up by request path, product name or class name. Registration first instantiates the
 * class through the normal class loader. If that fails, it retries through a URLClassLoader over a
 * products jar. The jar is located from the "licensed-products" system property, from the
 * directory holding the licensing-runtime-api jar, or from the configured name relative to the
 * working directory. Lookups scan the ConcurrentHashMap in its own iteration order, so when
 * several endpoints prefix one path, which of them wins is not fixed.
 */
package com.bosch.pai.api.licenseX.handler;

import com.bosch.pai.api.licenseX.common.LicensedProduct;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProductInfoAPIHandler {
    private static final Logger log = LoggerFactory.getLogger(ProductInfoAPIHandler.class);

    //endpoint URI to product mapping
    private static Map<String, LicensedProduct> endPointProductMap = new ConcurrentHashMap<>();
    private static final String LICENSEDPRODUCTS = "licensed-products";
    /**
     * Cached jar location: once resolved, it is reused by every later fallback load.
     */
    private static URL[] jarUrl = null;
    /**
     * Resolved against the runtime-api lib directory or the working directory, never against the
     * system property path.
     */
    private static String licensedProductsJarName = "";
    private static final String FAILED = "Failed to add product api mapping";

    /**
     * Takes effect only if called before the first successful jar resolution, because
     * getLicProductsJarUrl caches its result.
     */
    public static void setLicensedProductsJarName(String name) {
        licensedProductsJarName = name;
    }

    public abstract void loadLicensedProductInfo();

    /**
     * This path stores apiEndPoint exactly as given, with no trailing slash added and no call to
     * LicensedProduct.addLicensedProduct. The fallback path does both.
     */
    public static void loadLicensedProductInfo(String productClassName, String apiEndPoint) {
        log.debug("loadLicensedProductInfo( {} , {} ) called", productClassName, apiEndPoint);
        LicensedProduct product;
        try {
            // Needs an accessible no-arg constructor. A class that is not a LicensedProduct throws
            // ClassCastException, which is not caught here.
            product = (LicensedProduct) (Class.forName(productClassName)).newInstance();
            endPointProductMap.put(apiEndPoint, product);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            log.error(FAILED, ex);
            //for running with jar file
            tryLoadingClassProductInfoFromExtJar(productClassName, apiEndPoint);
        }
    }

    private static void tryLoadingClassProductInfoFromExtJar(String productClassName, String apiEndPoint) {
        log.debug("tryLoadingClassProductInfoFromExtJar( {} , {} ) called", productClassName, apiEndPoint);
        LicensedProduct product;
        try {
            // The parent is LicensedProduct's own loader, so the class loaded from the jar sees
            // the same LicensedProduct type and the cast below holds. A new loader is created on
            // each call.
            URLClassLoader childLoader = new URLClassLoader(getLicProductsJarUrl(),
                    LicensedProduct.class.getClassLoader());
            product = (LicensedProduct) (Class.forName(productClassName, true, childLoader)).newInstance();
            LicensedProduct.addLicensedProduct(product);
            // A trailing slash keeps prefix matching on segment boundaries: "/api/v1/" does not
            // match "/api/v10/x/", whereas "/api/v1" would.
            if (!apiEndPoint.endsWith("/")) {
                apiEndPoint += "/";
            }
            log.debug("adding to endPointProductMap: {} , {} ", productClassName, apiEndPoint);
            endPointProductMap.put(apiEndPoint, product);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            log.error(FAILED, ex);
        }
    }

    public static LicensedProduct getLicensedProductFromAPI(String api) {
        if (!api.endsWith("/")) {
            api += "/";
        }
        // Normalises the request path before prefix matching. For example, "/svc//x" gains a slash
        // to become "/svc//x/", then collapses to "/svc/x/", which matches a registered "/svc/". A
        // null api throws NullPointerException, and no match returns null.
        String finalapi = api.replaceAll("/{2,}", "/");
        for (String endPoint : endPointProductMap.keySet()) {
            if (finalapi.startsWith(endPoint)) {
                log.debug("mapping info found for api: {}", endPoint);
                return endPointProductMap.get(endPoint);
            }
        }
        return null;
    }

    public static LicensedProduct getLicensedProduct(String productName) {
        for (LicensedProduct product : endPointProductMap.values()) {
            // Compares by the product's name(), not its class name, and returns the first match
            // found in iteration order.
            if (productName.equals(product.name())) {
                log.debug("mapping info found for product: {}", productName);
                return product;
            }
        }
        return null;
    }

    private static URL[] getLicProductsJarUrl() {
        if (jarUrl != null && jarUrl.length > 0) {
            return jarUrl;
        }
        File jarFile;
        try {
            // The system property takes precedence over both location guesses below.
            if (System.getProperty(LICENSEDPRODUCTS) != null && !System.getProperty(LICENSEDPRODUCTS).isEmpty()) {
                //take from the location set
                jarFile = new File(System.getProperty(LICENSEDPRODUCTS));
                if (jarFile == null || !jarFile.exists()) {
                    throw new MalformedURLException("licensed-products property value is non existing file");
                } else {
                    jarUrl = new URL[]{jarFile.toURL()};
                }
            } else {
                final String path = ProductInfoAPIHandler.class.getProtectionDomain().getCodeSource().getLocation().
                        toString();
                // Both separators are checked because the code-source string may come from either
                // platform. For example, "file:/app/lib/licensing-runtime-api.jar" is cut to
                // "file:/app/lib/" before the jar name is appended.
                if (path.contains("lib/licensing-runtime-api") || path.contains("lib\\licensing-runtime-api")) {
                    String jarPath = path.substring(0, path.lastIndexOf("licensing-runtime-api"));
                    jarUrl = new URL[]{new URL(jarPath + licensedProductsJarName)};
                } else {
                    //default
                    jarUrl = new URL[]{new File(licensedProductsJarName).toURL()};
                }
            }
        } catch (MalformedURLException e) {
            // jarUrl stays null after a failure, so the next fallback load tries to resolve the
            // location again.
            log.error("LicenseManager::setLicensedProductJarFile() call failed : {}", e);
        }
        // Without a jar the loader only searches its parent.
        return jarUrl != null ? jarUrl : new URL[0];
    }

    public static LicensedProduct getLicensedProductByClassName(String productClassName) {
        for (LicensedProduct product : endPointProductMap.values()) {
            // Matches the exact runtime class name, which for jar-loaded products is the name
            // given to the child loader.
            if (productClassName.equals(product.getClass().getName())) {
                log.debug("mapping info found for product: {}", productClassName);
                return product;
            }
        }
        return null;
    }
}
