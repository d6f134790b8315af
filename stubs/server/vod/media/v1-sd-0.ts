placeholder media stream v1-sd-0.ts
