// Stand-in for the LuckPerms mod: the real LuckPerms API, answered from nodes granted in memory.
// It sits in package net.luckperms.api to reach LuckPermsProvider.register.
package net.luckperms.api;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

public final class InMemoryLuckPerms {

    private static final Map<UUID, Set<String>> GRANTED = new ConcurrentHashMap<>();

    private InMemoryLuckPerms() {}

    /** Makes LuckPermsProvider.get() answer from this store. */
    public static void register() {
        UserManager users = proxy(UserManager.class, "getUser", args -> user((UUID) args[0]));
        LuckPermsProvider.register(proxy(LuckPerms.class, "getUserManager", args -> users));
    }

    public static void grant(UUID user, String node) {
        GRANTED.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet()).add(node);
    }

    private static User user(UUID uuid) {
        CachedPermissionData permissions = proxy(CachedPermissionData.class, "checkPermission",
                args -> GRANTED.getOrDefault(uuid, Set.of()).contains((String) args[0]) ? Tristate.TRUE : Tristate.UNDEFINED);
        CachedDataManager data = proxy(CachedDataManager.class, "getPermissionData", args -> permissions);
        return proxy(User.class, "getCachedData", args -> data);
    }

    /** An implementation of type whose one method answers; any other call is unsupported. */
    private static <T> T proxy(Class<T> type, String method, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            if (m.getName().equals(method)) return answer.apply(args);
            if (m.getName().equals("toString")) return "InMemoryLuckPerms " + type.getSimpleName();
            throw new UnsupportedOperationException(type.getSimpleName() + "." + m.getName());
        }));
    }
}
