// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

/**
 * Fired when a living entity dies; handlers may change the experience it drops.
 */
public class EntityDeathEvent extends EntityEvent {
    private int droppedExp;

    public EntityDeathEvent(LivingEntity entity, int droppedExp) {
        super(entity);
        this.droppedExp = droppedExp;
    }

    public int getDroppedExp() {
        return droppedExp;
    }

    public void setDroppedExp(int droppedExp) {
        this.droppedExp = droppedExp;
    }
}
