package app.api;

import b.g.c.j_2;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import m.c0;
import m.y;

import p.c;
import p.d0;
import p.e;
import p.e0;
import p.g_2;
import p.h_2;
import p.i_2;
import p.v;
import p.z;

/**
 * Holds the CloudApi proxy built from one base URL.
 */
public class ApiClient {
    public CloudApi api;

    public static ApiClient instance;
    /**
     * Only the first baseUrl ever counts: later calls return that instance even when given a
     * different URL.
     */
    public static synchronized ApiClient getInstance(String baseUrl){
        if(instance == null){
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    /**
     * Throws NullPointerException when baseUrl is null or cannot be parsed. Throws
     * IllegalArgumentException when the parsed path does not end with "/".
     */
    public ApiClient(String baseUrl){
        z platform = z.c;
        List<h_2.a> converterFactories = new ArrayList<>();
        List<e.a> callAdapterFactories = new ArrayList<>();
        if(baseUrl == null){
            throw new NullPointerException("baseUrl == null");
        } else {
            y.a httpUrl = new y.a();
            httpUrl.d(null, baseUrl);
            y value = httpUrl.a();
            if(value != null) {
                List<String> pathSegments = value.f;
                // The last path segment is empty only when the URL ends with "/", so a base ending
                // in "v1/" passes and one ending in "v1" is rejected.
                if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                    throw new IllegalArgumentException("baseUrl must end in /: " + value);
                } else {
                    j_2 gson = new j_2();
                    converterFactories.add(Objects.requireNonNull(new p.j0.a.a(gson), "factory == null"));

                    c0 client = new c0(new c0.b_2());
                    Executor executor = platform.a();
                    List<e.a> callAdapterFactories2 = new ArrayList<>(callAdapterFactories);
                    i_2 defaultCallAdapterFactory = new i_2(executor);
                    callAdapterFactories2.addAll(platform.a ? Arrays.asList(new e.a[]{g_2.a, defaultCallAdapterFactory}) : Collections.singletonList(defaultCallAdapterFactory));
                    // The capacity is one built-in converter, plus the given converters, plus one
                    // more when platform.a is set.
                    List<h_2.a> converterFactories2 = new ArrayList<>(1 + converterFactories.size() + (platform.a ? 1 : 0));
                    // Order is kept: c first, then the p.j0.a.a factory, then v.a when platform.a
                    // is set.
                    converterFactories2.add(new c());
                    converterFactories2.addAll(converterFactories);
                    converterFactories2.addAll(platform.a ? Collections.singletonList(v.a) : Collections.<h_2.a>emptyList());
                    e0 retrofit = new e0(client, value, Collections.unmodifiableList(converterFactories2), Collections.unmodifiableList(callAdapterFactories2), executor, false);
                    Class<CloudApi> service = CloudApi.class;
                    if (!service.isInterface()) {
                        throw new IllegalArgumentException("API declarations must be interfaces.");
                    } else {
                        // Walks CloudApi and all its super-interfaces. Any interface with type
                        // parameters is rejected.
                        Deque<Class<?>> check = new ArrayDeque<>(1);
                        check.add(service);
                        while(!check.isEmpty()) {
                            Class<?> candidate = check.removeFirst();
                            if (candidate.getTypeParameters().length != 0) {
                                StringBuilder message = new StringBuilder("Type parameters are unsupported on ").append(candidate.getName());
                                if (candidate != service) {
                                    message.append(" which is an interface of ").append(service.getName());
                                }

                                throw new IllegalArgumentException(message.toString());
                            }

                            Collections.addAll(check, candidate.getInterfaces());
                        }

                        // Only when retrofit.f is set are the non-static methods passed to b up
                        // front. Default methods are skipped when platform.a is true.
                        if (retrofit.f) {
                            z platform_ = z.c;
                            for (Method method : service.getDeclaredMethods()) {
                                if (!(platform_.a && method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                                    retrofit.b(method);
                                }
                            }
                        }
                        // Every CloudApi call goes through the d0 handler bound to this retrofit.
                        this.api = (CloudApi) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new d0(retrofit, service));
                    }
                }
            } else {
                throw new NullPointerException("baseUrl == null");
            }
        }
    }
}
