uniform mat4 u_MVPMatrix;
uniform float u_HeightOfNearPlane;
uniform float u_Time;
uniform vec3 u_PositionInitial;
attribute vec3 a_Velocity;
attribute float a_InitTime;
attribute float a_Duration;
attribute float a_Offset;
varying float v_Alpha;
void main() {
    float t = u_Time - a_InitTime;
    float alive = step(0.0, t) * step(t, a_Duration);
    vec3 position = u_PositionInitial + a_Velocity * t + vec3(0.0, -2.0 * t * t, 0.0);
    gl_Position = u_MVPMatrix * vec4(position, 1.0);
    gl_PointSize = alive * (0.5 + a_Offset) * 0.05 * u_HeightOfNearPlane / gl_Position.w;
    v_Alpha = alive * (1.0 - t / a_Duration);
}
