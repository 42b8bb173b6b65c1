/*
 * Box2D ray-cast callback that reports whether a ray crosses a body whose user data has type HOLE.
 * On a hit it writes the flag and that hole's number into a ComputerTurnData shared with the
 * caller.
 */
package ua.com.lorletia.billiard.model.ai;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import ua.com.lorletia.billiard.model.ComputerTurnData;
import ua.com.lorletia.billiard.model.ObjectData;
import ua.com.lorletia.billiard.model.ObjectType;

/**
 * Коллбэк рейкаста: отмечает, попалась ли на луче луза, и запоминает её номер
 */
public class HoleFoundCallback implements RayCastCallback {

    /**
     * Shared result holder. The callback only ever sets computerFoundHole to true, so the caller
     * must reset it before each cast.
     */
    private ComputerTurnData computerTurnData;

    public HoleFoundCallback(ComputerTurnData data) {
        this.computerTurnData = data;
    }

    @Override
    public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
        // Every fixture's body must carry ObjectData as user data; other user data fails the cast,
        // and null user data fails when type is read.
        ObjectData userData = (ObjectData)fixture.getBody().getUserData();
        // Both values let the cast run the full ray length: -1 ignores this fixture and 1 leaves
        // the ray unclipped. Other bodies therefore never block the ray. If several holes are
        // crossed, holeNumber holds whichever hole was reported last.
        float resultFraction;
        if (userData.type == ObjectType.HOLE) {
            computerTurnData.computerFoundHole = true;
            computerTurnData.holeNumber = userData.number;
            resultFraction = -1;
        } else {
            resultFraction = 1;
        }

        return resultFraction;
    }
}
