// Stand-in for a server that implements the Bukkit API, not a real one.
package org.welmemex.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.metadata.MetadataValue;

/**
 * The state of one entity. Plug-ins see it through a proxy that implements the interface of its
 * type, such as Zombie for ZOMBIE, and passes each call here.
 */
class StandInEntity implements Player, InvocationHandler {
    final int id;
    final Entity proxy;
    private final EntityType type;
    private final Map<Integer, StandInEntity> world;
    private final Map<String, MetadataValue> metadata = new HashMap<>();
    private final AttributeInstance attackDamage = new AttributeInstance(2.0);
    private Location location;
    private String customName;
    private boolean customNameVisible;
    private double health = 20;
    private double maxHealth = 20;

    StandInEntity(int id, EntityType type, Location location, Map<Integer, StandInEntity> world) throws ClassNotFoundException {
        this.id = id;
        this.type = type;
        this.location = location;
        this.world = world;
        // ZOMBIE_VILLAGER is the interface ZombieVillager.
        StringBuilder name = new StringBuilder();
        for (String word : type.name().split("_")) {
            name.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        Class<?> face = Class.forName("org.bukkit.entity." + name);
        proxy = (Entity) Proxy.newProxyInstance(Entity.class.getClassLoader(), new Class<?>[] {face}, this);
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("equals")) {
            return self == args[0];
        }
        try {
            return method.invoke(this, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // The line the console prints for this entity.
    String describe() {
        return "Entity " + id + " " + type + " name=" + customName + " health=" + health + "/" + maxHealth
                + " damage=" + attackDamage.getBaseValue() + " nameShown=" + customNameVisible;
    }

    void moveTo(Location location) {
        this.location = location;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        // Returns the stored Location itself, while Bukkit servers return a new copy on each call,
        // so a plug-in that changes the result here also moves the entity.
        return location;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        // Keeps one value per key whatever plug-in set it, so a second call replaces the first,
        // unlike Bukkit, which keeps one value per owning plug-in and returns them all.
        metadata.put(key, value);
    }

    @Override
    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return metadata.containsKey(key) ? List.of(metadata.get(key)) : List.of();
    }

    // Lowering the maximum below the health lowers the health too.
    @Override
    public void setMaxHealth(double health) {
        maxHealth = health;
        this.health = Math.min(this.health, health);
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        }
        this.health = health;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Ignores which attribute is asked for and always gives the attack damage instance, unlike
        // Bukkit, which gives the instance of the requested attribute.
        return attackDamage;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return world.values().stream()
                .filter(other -> other != this
                        && Math.abs(other.location.getX() - location.getX()) <= x
                        && Math.abs(other.location.getY() - location.getY()) <= y
                        && Math.abs(other.location.getZ() - location.getZ()) <= z)
                .map(other -> other.proxy)
                .toList();
    }
}
