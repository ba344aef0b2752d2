package com.belnerel.fight;

import com.zalvaza.inapppurchases.google.data.Purchase;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * A listener as the game's scripts implement one (a proxy of the interface, as Unity makes): each call
 * it gets goes to the sink as one line, {@code Method(arg, arg)}.
 */
public final class GameScriptListener {

    private GameScriptListener() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> type, Consumer<String> sink) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder(method.getName()).append('(');
            // args is null for a method without parameters, as Proxy passes it.
            for (int i = 0; args != null && i < args.length; i++) {
                Object arg = args[i];
                // Purchase has no toString, so its fields are spelled out.
                if (arg instanceof Purchase) {
                    Purchase purchase = (Purchase) arg;
                    arg = "Purchase " + purchase.productId + " " + purchase.purchaseToken + " "
                            + purchase.billingResponseCode + " " + purchase.message;
                }
                line.append(i > 0 ? ", " : "").append(arg);
            }
            sink.accept(line.append(')').toString());
            // Every listener method returns void, so null is the only value needed.
            return null;
        });
    }
}
