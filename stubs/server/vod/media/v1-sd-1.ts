placeholder media stream v1-sd-1.ts
