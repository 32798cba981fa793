/*
 * Describes a connection type's factory by class name and makes instances of it on demand.
 */
package kd.isc.iscb.platform.core.factory;

/**
 * 连接类型的工厂
 */
public class FactoryManager {
    public static class Item {
        private final String factoryClass;

        /**
         * Only the factory class name is kept; the other arguments are not stored.
         */
        public Item(String number, String factoryClass, String configForm, String scriptExtension) {
            this.factoryClass = factoryClass;
        }

        /**
         * An instance of the factory class made by its no-argument constructor; on failure the
         * exception is returned, not thrown.
         */
        public Object getFactory() {
            try {
                // Each call loads the class by name and makes a new instance through its
                // no-argument constructor.
                return Class.forName(factoryClass).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // Callers must check the returned value's type to tell a factory from a failure.
                return e;
            }
        }
    }
}
